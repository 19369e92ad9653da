package QuadeDor;

import javax.swing.JLabel;

/**
 * A y-axis label for one value. YAxis shows its text as a VTextIcon.
 */
public class ValueLabel extends JLabel
{
	Comparable value;

	public ValueLabel( Comparable v )
	{
		// The label's text is not set here.
		value = v;
	}
}
