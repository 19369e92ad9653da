package QuadeDor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

/**
 This class defines a named variable and the set of values it takes, each of which may carry a
 label for display.
*/
public abstract class Variable
{
	/** The name of the variable */
	public String label;

	/** The values held, in their natural order */
	SortedSet valueSet = new TreeSet();

	/** The values held, in the order they were added */
	List addedValues = new ArrayList();

	/** Display labels for values that have one */
	Map labels = new HashMap();

	/** Once true, no value outside those held is accepted */
	boolean valuesFixed = false;

	/** When true, saved files hold the labels of the values instead of the values */
	boolean saveLabelsNotValues = false;

	boolean allowMissingValues = true;

	public Variable ( String lbl )
	{
		label = lbl;
	}

	/**
	 * 	Return whether this is a valid value for this Variable, or throw IllegalArgumentException
	 */
	public abstract boolean validate( Comparable value );

	/**
	 * 	Gets the value of this Variable that the string stands for
	 */
	public abstract Comparable valueOf( String s );

	public void fixValues()
	{
		valuesFixed = true;
	}

	/**
	 * A missing (null) value is validated but not stored.
	 */
	public void addValue( Comparable value )
	{
		// validate throws before anything is stored, so a rejected value changes nothing.
		validate( value );
		// Duplicates are ignored, which keeps valueSet and addedValues holding the same values.
		if (value != null && !valueSet.contains( value ))
		{
			valueSet.add( value );
			addedValues.add( value );
		}
	}

	public void addValue( Comparable value, String lbl )
	{
		addValue( value );
		// The label is set even for a null value, since HashMap accepts a null key.
		setLabel( value, lbl );
	}

	/**
	 * A new Vector of the values, in the variable's order.
	 */
	public Vector getValues()
	{
		return new Vector( valueSet );
	}

	public int numValues()
	{
		return valueSet.size();
	}

	/**
	 * The place of the value in getValues(), or -1 for a missing or unknown value.
	 */
	public int getIndex( Comparable value )
	{
		if (value == null)
			return -1;
		// getValues() builds a new Vector, so each call copies every value.
		return getValues().indexOf( value );
	}

	public String getLabel( Comparable value )
	{
		String lbl = (String)labels.get( value );
		if (lbl != null)
			return lbl;
		// With no label, a null value shows as "null".
		return String.valueOf( value );
	}

	public void setLabel( Comparable value, String lbl )
	{
		// A later call replaces an earlier label.
		labels.put( value, lbl );
	}

	public Comparable minValue()
	{
		// Throws NoSuchElementException when no value is held.
		return (Comparable)getValues().firstElement();
	}

	public Comparable maxValue()
	{
		return (Comparable)getValues().lastElement();
	}

	public String toString()
	{
		return label;
	}
}
