package QuadeDor;

import java.util.Iterator;

/**
 This class defines a Variable which takes integer values over a contiguous range.
*/
public class IntVariable extends Variable
{

	/** Lower bound of contiguous integer range for variable */
	public Integer minimum;
	
	/** Upper bound of contiguous integer range for variable */
	public Integer maximum;
	
	/**
	 * Once true, validate enforces the bounds and fixRange no longer recomputes them from observed
	 * values.
	 */
	boolean rangeFixed = false;
	
	/** Constructs a new Variable
	 *   @param lbl the label for the variable
	 */
	public IntVariable ( String lbl )
	{
		super( lbl );
	}
	
	/** Construct a new IntVariable with the given endpoints for integer range
	 *   @param lbl the label for the variable
	 *   @param min the minimum of the variable's range
	 *   @param max the maximum of the variable's range
	 */
	public IntVariable ( String lbl, int min, int max )
	{
		super( lbl );
		// The range must be set first, because fillInValues reads minimum and maximum.
		setRange( min, max );
		fillInValues();
		fixValues();
	}
	
	/** Construct a new IntVariable with the given endpoints for integer range
	 *   @param lbl the label for the variable
	 *   @param min the minimum of the variable's range
	 *   @param max the maximum of the variable's range
	 *   @param labels value labels for this Variable
	 */
	public IntVariable ( String lbl, int min, int max, String[] labels )
	{
		super( lbl );
		setRange( min, max );
		fillInValues( labels );
		fixValues();
		saveLabelsNotValues = true;
	}
	
	/**
	 * Set the endpoints of this Variable's range
	 */
	public void setRange ( int min, int max )
	{
		// Equal bounds are allowed and give a single-value range.
		if (max < min)
			throw new IllegalArgumentException( "Error specifying range of variable \"" + label + "\": minimum exceeds maximum." );
		minimum = new Integer ( min );
		maximum = new Integer ( max );
		rangeFixed = true;
	}
	
	/**
	 * Define range of this Variable based on its observed range
	 */
	public void fixValues()
	{
		fixRange();
		// Adds every integer between the bounds, inclusive. Observed values 2 and 5 yield 2, 3, 4,
		// 5.
		fillInValues(); // "fill in" values between observed min and max
		valuesFixed = true;
	}
	
	/**
	 * Define range of this Variable based on its observed range
	 */
	public void fixRange()
	{
		if (!rangeFixed)
			setRange( (Integer)valueSet.first(), (Integer)valueSet.last() );
		rangeFixed = true;
	}
	
	/** 
	 * 	Return whether this is a valid value for this Variable
	 */
	public boolean validate( Comparable value ) 
	{
		if (value instanceof Integer)
		{
			// Before the range is fixed, any Integer is accepted.
			if ( rangeFixed )
			{
				// Bounds are inclusive. For range 1..5, values 1 and 5 pass and 0 and 6 throw.
				if ( maximum.compareTo( (Integer)value ) < 0 || minimum.compareTo( (Integer)value ) > 0) 
					throw new IllegalArgumentException ( "Value outside of variable " + label + 
					"'s range (" + minimum + " to " + maximum + "): " + value );
			}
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
			"'s type (Integer): " + value );
		}
	}
	
	/** 
	 * 	Gets an existing value for this Variable
	 *  @return either a new Integer, or an already-existing Integer if it exists
	 */
	public Comparable valueOf(String s) 
	{
		// The missing-value marker maps to null only when missing values are allowed. Otherwise it
		// is parsed like any other string.
		if (allowMissingValues && s.equals( GridWindow.missingValue ) )
			return null;
		Integer integer;
		try {
			integer = Integer.valueOf( s );
		} catch ( NumberFormatException ex )
		{
			throw new NumberFormatException( "Variable " + label + 
									" takes integer values only.  Value read: " + s );			
		}
		// Returns the already-stored equal instance when one exists, so equal values share one
		// object.
		Iterator i = valueSet.iterator();
		while (i.hasNext())
		{
			Comparable curValue = (Comparable)i.next();
			if (curValue.equals( integer ))
				return curValue;
		}
		return( integer );
	}
	
	/**
	 * "Fill in" values according to range, creating integer values for every integer in range
	 */
	public void fillInValues()
	{
		for (int i = minimum.intValue(); i <= maximum.intValue(); i++)
			addValue( new Integer( i ) );
	}

	/**
	 * "Fill in" values according to range, creating integer values for every integer in range
	 * Assigns a label to each value
	 */
	public void fillInValues( String[] labels )
	{
		int j = 0;
		// labels[0] goes with minimum. Labels need at least max-min+1 entries, e.g. 3 for range
		// 1..3, or this throws ArrayIndexOutOfBoundsException.
		for (int i = minimum.intValue(); i <= maximum.intValue(); i++)
			addValue( new Integer( i ), labels[j++] );
	}

}
