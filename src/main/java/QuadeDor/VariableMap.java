package QuadeDor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Maps each trajectory variable to one trajectory's value for it. Every variable is present,
 * starting with no value (null).
 */
public class VariableMap extends HashMap
{
	/**
	 * @param variables the trajectory variables, keyed by label
	 */
	public VariableMap ( Map variables )
	{
		// Keys are the variables themselves, not their labels; a variable listed twice becomes one
		// key.
		Iterator i = variables.values().iterator();
		while (i.hasNext())
			put( i.next(), null );
	}
}
