/*
 * A centred text field that starts with an EditableLabel's text and keeps that label.
 */
package QuadeDor;

import javax.swing.JTextField;

class LabelField extends JTextField
{
	EditableLabel label;

	public LabelField ( EditableLabel l )
	{
		label = l;
		setText( label.getText() );
		setHorizontalAlignment( JTextField.CENTER );
		setAlignmentX( 0.5f );
	}
}
