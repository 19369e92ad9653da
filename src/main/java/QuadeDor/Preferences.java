/*
 * Modal dialog for editing five measurement parameters held as statics in Trajectory. Each showing
 * fills the fields from the current values. OK parses them all and assigns them only if every
 * field is a valid number. After a successful OK, the dialog marks the settings as needing saving,
 * hides itself, and retakes the measures when QuadeDor_2.readyToMeasure is set. Cancel or closing
 * the window hides it and changes nothing.
 */
package QuadeDor;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits the measurement parameters kept as statics in Trajectory. The fields are refilled from
 * the current values each time the dialog is shown; OK applies them only if all are valid.
 */
public class Preferences extends JDialog
{
	Container contentPane;

	JTextField minReturnsField = new JTextField( 8 );
	JTextField maxReturnTimeField = new JTextField( 8 );
	JTextField maxReturnVisitsField = new JTextField( 8 );
	JTextField minEventDurationField = new JTextField( 8 );
	JTextField minCellDurationField = new JTextField( 8 );

	JButton okButton = new JButton( "OK" );
	JButton cancelButton = new JButton( "Cancel" );

	public Preferences()
	{
		// The dialog has no owner window. Hiding on close makes the close box act like Cancel.
		super();
		setTitle( "Preferences" );
		setModal( true );
		setDefaultCloseOperation( HIDE_ON_CLOSE );

		contentPane = getContentPane();
		((JPanel)contentPane).setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
		contentPane.setLayout( new BorderLayout() );

		// Two columns, label then field. Each addField call adds one pair in order, so every call
		// fills exactly one row.
		JPanel fieldsPanel = new JPanel( new GridLayout( 0, 2, 5, 5 ) );
		addField( fieldsPanel, "Minimum returns:", minReturnsField );
		addField( fieldsPanel, "Maximum return time:", maxReturnTimeField );
		addField( fieldsPanel, "Maximum return visits:", maxReturnVisitsField );
		addField( fieldsPanel, "Minimum event duration:", minEventDurationField );
		addField( fieldsPanel, "Minimum cell duration:", minCellDurationField );
		contentPane.add( fieldsPanel, BorderLayout.CENTER );

		okButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent evt )
			{
				applyValues();
			}
		});
		cancelButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent evt )
			{
				setVisible( false );
			}
		});
		JPanel buttonPanel = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
		buttonPanel.add( cancelButton );
		buttonPanel.add( okButton );
		contentPane.add( buttonPanel, BorderLayout.SOUTH );
		// Pressing Enter in any field triggers OK.
		getRootPane().setDefaultButton( okButton );

		pack();
	}

	/**
	 * setLabelFor links the label to its field, so accessibility tools announce the field by this
	 * text.
	 */
	void addField( JPanel p, String labelText, JTextField field )
	{
		JLabel label = new JLabel( labelText );
		label.setLabelFor( field );
		p.add( label );
		p.add( field );
	}

	/**
	 * Showing the dialog first fills the fields from the current values.
	 */
	public void setVisible( boolean b )
	{
		if (b)
		{
			minReturnsField.setText( String.valueOf( Trajectory.minReturns ) );
			maxReturnTimeField.setText( String.valueOf( Trajectory.maxReturnTime ) );
			maxReturnVisitsField.setText( String.valueOf( Trajectory.maxReturnVisits ) );
			minEventDurationField.setText( String.valueOf( Trajectory.minEventDuration ) );
			minCellDurationField.setText( String.valueOf( Trajectory.minCellDuration ) );
			pack();
			// Re-centred over the main grid window on each showing.
			setLocationRelativeTo( QuadeDor_2.gridWindow );
		}
		super.setVisible( b );
	}

	/**
	 * Parses every field before changing anything. On a bad number the dialog stays open and no
	 * value changes.
	 */
	void applyValues()
	{
		// All five are parsed into locals before any static is assigned. For example, if the
		// visits field holds "3.5", parseInt throws before the first assignment, so minReturns is
		// also left unchanged.
		try {
			// The returns and visits counts take integers only, so "2.0" is rejected there. The
			// other three accept decimals. trim() allows surrounding spaces.
			int minReturns = Integer.parseInt( minReturnsField.getText().trim() );
			double maxReturnTime = Double.parseDouble( maxReturnTimeField.getText().trim() );
			int maxReturnVisits = Integer.parseInt( maxReturnVisitsField.getText().trim() );
			double minEventDuration = Double.parseDouble( minEventDurationField.getText().trim() );
			double minCellDuration = Double.parseDouble( minCellDurationField.getText().trim() );
			Trajectory.minReturns = minReturns;
			Trajectory.maxReturnTime = maxReturnTime;
			Trajectory.maxReturnVisits = maxReturnVisits;
			Trajectory.minEventDuration = minEventDuration;
			Trajectory.minCellDuration = minCellDuration;
		} catch (NumberFormatException ex) {
			// The dialog stays open with the user's text in place, so the bad field can be
			// corrected.
			JOptionPane.showMessageDialog( this, "Not a valid number: " + ex.getMessage() );
			return;
		}
		QuadeDor_2.setSomethingToSave( true );
		setVisible( false );
		// The measures are retaken with the new parameters only when QuadeDor_2.readyToMeasure is
		// set; otherwise the values are stored and nothing is recomputed.
		if (QuadeDor_2.readyToMeasure)
			GridWindow.takeMeasures();
	}
}
