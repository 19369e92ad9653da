package QuadeDor;

import javax.swing.JSlider;

/**
 * A slider for a time window that runs from getValue() over a signed extent: a negative extent
 * means the window runs back from the value. JSlider's own model cannot hold a negative extent,
 * so the extent is kept here. Every change notifies the change listeners.
 */
class GWSlider extends JSlider
{
	private int extent = 0;

	public GWSlider( int min, int max, int value )
	{
		super( min, max, value );
	}

	public int getExtent()
	{
		return extent;
	}

	public void setExtent( int e )
	{
		extent = e;
		// The extent is outside the slider's model, so listeners must be told directly.
		fireStateChanged();
	}

	/**
	 * Moves the whole window, as dragging the knob does.
	 */
	public void setValue( int v )
	{
		setValue( v, true );
	}

	/**
	 * With keepExtent false, the window's other end stays where it was.
	 */
	public void setValue( int v, boolean keepExtent )
	{
		if (!keepExtent)
			extent = getValue() + extent - v;
		// A changed value also fires through the model, so listeners may be notified twice.
		super.setValue( v );
		fireStateChanged();
	}

	public void setValueAndExtent( int v, int e )
	{
		extent = e;
		super.setValue( v );
		fireStateChanged();
	}

	/**
	 * The same window, counted from its lower end.
	 */
	public void ensureExtentPositive()
	{
		if (extent < 0)
			setValueAndExtent( getValue() + extent, -extent );
	}

	/**
	 * The same window, counted from its upper end.
	 */
	public void ensureExtentNegative()
	{
		if (extent > 0)
			setValueAndExtent( getValue() + extent, -extent );
	}
}
