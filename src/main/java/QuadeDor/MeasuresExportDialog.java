/*
 * Modal dialog that lets the user choose which parts and measures GridWindow exports. Showing it
 * copies GridWindow's static report flags into the check boxes. Export copies the boxes back into
 * the flags, hides the dialog and then calls exportMeasures, so the export runs with the new
 * choices. Cancel or closing the window only hides the dialog, so the flags keep their earlier
 * values, and the next showing reloads them, which drops any unexported ticks.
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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Lets the user pick which parts and measures GridWindow.exportMeasures writes. Each check box
 * stands for one of GridWindow's static report flags.
 */
public class MeasuresExportDialog extends JDialog
{
	/**
	 * The owner window; the Export button calls its exportMeasures.
	 */
	GridWindow gridWindow;

	Container contentPane;

	// What to report
	JCheckBox gridBox = new JCheckBox("Grid measures");
	JCheckBox regionsBox = new JCheckBox("Region measures");
	JCheckBox transitionsBox = new JCheckBox("Transitional measures");
	JCheckBox individualTrajectoriesBox = new JCheckBox("Individual trajectories");
	JCheckBox groupsBox = new JCheckBox("Trajectory groups");
	JCheckBox timeSegmentBox = new JCheckBox("Current time segment only");

	// Which measures
	JCheckBox durationBox = new JCheckBox("Duration");
	JCheckBox eventsBox = new JCheckBox("Number of events");
	JCheckBox visitsBox = new JCheckBox("Number of visits");
	JCheckBox rangeBox = new JCheckBox("Cell range");
	JCheckBox dispersionBox = new JCheckBox("Dispersion");
	JCheckBox durPerEventBox = new JCheckBox("Duration per event");
	JCheckBox durPerVisitBox = new JCheckBox("Duration per visit");
	JCheckBox durPerCellBox = new JCheckBox("Duration per cell");
	JCheckBox returnTimeBox = new JCheckBox("Return time");
	JCheckBox returnVisitsBox = new JCheckBox("Return visits");
	JCheckBox firstEntryBox = new JCheckBox("First entry");
	JCheckBox lastExitBox = new JCheckBox("Last exit");
	JCheckBox entropyBox = new JCheckBox("Entropy measures");

	/**
	 * Registered as the root pane's default button below, so pressing Enter anywhere in the dialog
	 * exports.
	 */
	JButton exportButton = new JButton("Export");
	JButton cancelButton = new JButton("Cancel");

	public MeasuresExportDialog( GridWindow gW )
	{
		// The final true makes the dialog modal: while it is shown, input to the grid window is
		// blocked, and setVisible(true) does not return until the dialog is hidden.
		super( gW, "Export Measures", true );
		gridWindow = gW;
		// Closing the dialog hides it, like Cancel.
		setDefaultCloseOperation( JDialog.HIDE_ON_CLOSE );

		// Zero rows with one column lets the panel grow to any number of boxes, one per row.
		JPanel reportPanel = new JPanel( new GridLayout(0, 1) );
		reportPanel.setBorder( BorderFactory.createTitledBorder( "Report" ) );
		reportPanel.add( gridBox );
		reportPanel.add( regionsBox );
		reportPanel.add( transitionsBox );
		reportPanel.add( individualTrajectoriesBox );
		reportPanel.add( groupsBox );
		reportPanel.add( timeSegmentBox );

		JPanel measuresPanel = new JPanel( new GridLayout(0, 1) );
		measuresPanel.setBorder( BorderFactory.createTitledBorder( "Measures" ) );
		measuresPanel.add( durationBox );
		measuresPanel.add( eventsBox );
		measuresPanel.add( visitsBox );
		measuresPanel.add( rangeBox );
		measuresPanel.add( dispersionBox );
		measuresPanel.add( durPerEventBox );
		measuresPanel.add( durPerVisitBox );
		measuresPanel.add( durPerCellBox );
		measuresPanel.add( returnTimeBox );
		measuresPanel.add( returnVisitsBox );
		measuresPanel.add( firstEntryBox );
		measuresPanel.add( lastExitBox );
		measuresPanel.add( entropyBox );

		// Placing the report panel at the top of a BorderLayout keeps its six boxes at their
		// natural height instead of stretching them to match the taller thirteen-box measures
		// column beside it.
		JPanel leftPanel = new JPanel( new BorderLayout() );
		leftPanel.add( reportPanel, BorderLayout.NORTH );

		// One row of two equal-width columns with a 5-pixel gap: report options on the left,
		// measures on the right.
		JPanel optionsPanel = new JPanel( new GridLayout(1, 2, 5, 0) );
		optionsPanel.add( leftPanel );
		optionsPanel.add( measuresPanel );

		JPanel buttonPanel = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
		buttonPanel.add( cancelButton );
		buttonPanel.add( exportButton );

		exportButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e )
			{
				// The flags must be stored before exportMeasures runs, since the export reads its
				// choices from them rather than from these boxes.
				storeOptions();
				setVisible( false );
				gridWindow.exportMeasures();
			}
		});
		// Cancel leaves every flag as it was; the unsaved ticks are overwritten by loadOptions the
		// next time the dialog is shown.
		cancelButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e )
			{
				setVisible( false );
			}
		});

		contentPane = getContentPane();
		((JPanel)contentPane).setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
		// A JDialog's content pane uses BorderLayout by default, so the options fill the centre
		// and the buttons sit along the bottom.
		contentPane.add( optionsPanel, BorderLayout.CENTER );
		contentPane.add( buttonPanel, BorderLayout.SOUTH );
		getRootPane().setDefaultButton( exportButton );
		pack();
		// Centres the dialog over the grid window.
		setLocationRelativeTo( gW );
	}

	/**
	 * Showing the dialog first sets every check box from the current report flags, so it always
	 * reflects them, also after GridWindow.init() has reset them.
	 */
	public void setVisible( boolean b )
	{
		// Hiding skips the reload, so the boxes keep their state until the next showing.
		if (b)
			loadOptions();
		super.setVisible( b );
	}

	/**
	 * Copies each of the 19 report flags into its box. Each box must be paired with the same flag
	 * here and in storeOptions, or a choice would be shown from one flag and saved into another.
	 */
	void loadOptions()
	{
		gridBox.setSelected( GridWindow.reportGrid );
		regionsBox.setSelected( GridWindow.reportRegions );
		transitionsBox.setSelected( GridWindow.reportTransitions );
		individualTrajectoriesBox.setSelected( GridWindow.reportIndividualTrajectories );
		groupsBox.setSelected( GridWindow.reportGroups );
		timeSegmentBox.setSelected( GridWindow.reportTimeSegment );
		durationBox.setSelected( GridWindow.reportDuration );
		eventsBox.setSelected( GridWindow.reportEvents );
		visitsBox.setSelected( GridWindow.reportVisits );
		rangeBox.setSelected( GridWindow.reportRange );
		dispersionBox.setSelected( GridWindow.reportDispersion );
		durPerEventBox.setSelected( GridWindow.reportDurPerEvent );
		durPerVisitBox.setSelected( GridWindow.reportDurPerVisit );
		durPerCellBox.setSelected( GridWindow.reportDurPerCell );
		returnTimeBox.setSelected( GridWindow.reportReturnTime );
		returnVisitsBox.setSelected( GridWindow.reportReturnVisits );
		firstEntryBox.setSelected( GridWindow.reportFirstEntry );
		lastExitBox.setSelected( GridWindow.reportLastExit );
		entropyBox.setSelected( GridWindow.reportEntropyMeasures );
	}

	/**
	 * Copies each box back into its flag, the exact inverse of loadOptions. A new box needs a line
	 * here, a line there, and a place in one of the panels.
	 */
	void storeOptions()
	{
		GridWindow.reportGrid = gridBox.isSelected();
		GridWindow.reportRegions = regionsBox.isSelected();
		GridWindow.reportTransitions = transitionsBox.isSelected();
		GridWindow.reportIndividualTrajectories = individualTrajectoriesBox.isSelected();
		GridWindow.reportGroups = groupsBox.isSelected();
		GridWindow.reportTimeSegment = timeSegmentBox.isSelected();
		GridWindow.reportDuration = durationBox.isSelected();
		GridWindow.reportEvents = eventsBox.isSelected();
		GridWindow.reportVisits = visitsBox.isSelected();
		GridWindow.reportRange = rangeBox.isSelected();
		GridWindow.reportDispersion = dispersionBox.isSelected();
		GridWindow.reportDurPerEvent = durPerEventBox.isSelected();
		GridWindow.reportDurPerVisit = durPerVisitBox.isSelected();
		GridWindow.reportDurPerCell = durPerCellBox.isSelected();
		GridWindow.reportReturnTime = returnTimeBox.isSelected();
		GridWindow.reportReturnVisits = returnVisitsBox.isSelected();
		GridWindow.reportFirstEntry = firstEntryBox.isSelected();
		GridWindow.reportLastExit = lastExitBox.isSelected();
		GridWindow.reportEntropyMeasures = entropyBox.isSelected();
	}
}
