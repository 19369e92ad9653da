package QuadeDor;

import java.util.Iterator;
import java.util.Vector;

/**
 This class defines a Variable which takes string (categorical) values.
*/
public class StringVariable extends Variable
{
	/**
	 * When true, the values keep the order in which they were added (as the config lists them);
	 * otherwise they are sorted.
	 */
	boolean nonCanonicallyOrdered = false;

	public StringVariable ( String lbl )
	{
		super( lbl );
	}

	public Vector getValues()
	{
		if (nonCanonicallyOrdered)
			return new Vector( addedValues );
		// Otherwise the values come back in their natural (sorted) order.
		return super.getValues();
	}

	/**
	 * 	Return whether this is a valid value for this Variable
	 */
	public boolean validate( Comparable value )
	{
		if (value instanceof String)
		{
			// Before fixValues() any string is accepted. After it, only strings already held are.
			if (valuesFixed && !valueSet.contains( value ))
				throw new IllegalArgumentException( "Value not defined for variable " + label + ": " + value );
			return true;
		}
		else if (value == null)
		{
			if (allowMissingValues)
				return true;
			else
				throw new IllegalArgumentException( "Missing values not allowed for variable " + label + "." );
		}
		else
		{
			throw new IllegalArgumentException ( "Value doesn't match variable " + label +
			"'s type (String): " + value );
		}
	}

	/**
	 * 	Gets an existing value for this Variable, or the string itself
	 */
	public Comparable valueOf( String s )
	{
		// The missing-value marker becomes null only when missing values are allowed. Otherwise it
		// is returned as an ordinary string.
		if (allowMissingValues && s.equals( GridWindow.missingValue ))
			return null;
		// When an equal string is already held, that held instance is returned in its place.
		Iterator i = valueSet.iterator();
		while (i.hasNext())
		{
			Comparable curValue = (Comparable)i.next();
			if (curValue.equals( s ))
				return curValue;
		}
		return s;
	}
}
