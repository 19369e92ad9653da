package QuadeDor;

import javax.swing.JLabel;

/**
 * An x-axis label showing the variable's label for one value. Its field lets the user rename the
 * value's label.
 */
public class EditableLabel extends JLabel
{
	Comparable value;
	LabelField field;

	public EditableLabel( Variable variable, Comparable v )
	{
		super( variable.getLabel( v ), JLabel.CENTER );
		// The value is kept so the field can rename the label of this exact value.
		value = v;
		field = new LabelField( this );
	}
}
