/*
 * Offers the region measures as choices and shows the selected one, for the measures window's
 * trajectory set, in the paired output label. updateLabel only reads the region means that
 * TrajectorySet.takeMeasures stores. It does not compute them. remove() takes both this chooser
 * and its label off the window.
 */
package QuadeDor;

import javax.swing.JLabel;

class RegionMeasureChooser extends MeasureChooser 
{
	/**
	 * Each entry here has its own branch in updateLabel, so a new region measure needs both an
	 * entry and a branch.
	 */
	static String[] measures = {NUMCELLS, DURATION, EVENTS, VISITS, MEAN_RANGE, OVERALL_RANGE, DISPERSION,
		DUR_PER_EVENT, DUR_PER_VISIT, DUR_PER_CELL, FIRST_ENTRY, LAST_EXIT, RETURN_TIME, RETURN_VISITS};
		  
	RegionMeasureChooser( MeasuresWindow mW, JLabel oL )
	{
		super (mW, oL, measures);
	}


	/**
	 * Shows the selected region measure of the current trajectory set. Negative values display
	 * as the missing-value marker (see format). A selection matching no measure leaves the label
	 * unchanged.
	 */
	public void updateLabel () 
	{
		String selectedMeasure = (String)getSelectedItem();
		TrajectorySet trajectories = measuresWindow.trajectories;
		// With no trajectory set, the missing-value marker is shown whatever measure is selected.
		if (trajectories == null)
			outputLabel.setText( GridWindow.missingValue );
		else if (selectedMeasure.equals( NUMCELLS ))
			outputLabel.setText( format(trajectories.regionSize) );
		else if (selectedMeasure.equals( DURATION ))
			outputLabel.setText( format(trajectories.regionDuration) );
		else if (selectedMeasure.equals( EVENTS ))
			outputLabel.setText( format(trajectories.regionEvents) );
		else if (selectedMeasure.equals( VISITS ))
			outputLabel.setText( format(trajectories.regionVisits) );
		else if (selectedMeasure.equals( MEAN_RANGE ))
			outputLabel.setText( format(trajectories.regionMeanRange) );
		else if (selectedMeasure.equals( OVERALL_RANGE ))
			outputLabel.setText( format(trajectories.regionOverallRange) );
		else if (selectedMeasure.equals( DISPERSION ))
			outputLabel.setText( format(trajectories.regionDispersion) );
		else if (selectedMeasure.equals( DUR_PER_EVENT ))
			outputLabel.setText( format(trajectories.regionDurPerEvent) );
		else if (selectedMeasure.equals( DUR_PER_VISIT ))
			outputLabel.setText( format(trajectories.regionDurPerVisit) );
		else if (selectedMeasure.equals( DUR_PER_CELL ))
			outputLabel.setText( format(trajectories.regionDurPerCell) );
		else if (selectedMeasure.equals( FIRST_ENTRY ))
			outputLabel.setText( format(trajectories.regionFirstEntry) );
		else if (selectedMeasure.equals( LAST_EXIT ))
			outputLabel.setText( format(trajectories.regionLastExit) );
		else if (selectedMeasure.equals( RETURN_TIME ))
			outputLabel.setText( format(trajectories.regionReturnTime) );
		else if (selectedMeasure.equals( RETURN_VISITS ))
			outputLabel.setText( format(trajectories.regionReturnVisits) );
	}

	/**
	 * Detaches this chooser from the window's chooser list and drops both it and its label from
	 * the region panel.
	 */
	public void remove()
	{
		setVisible ( false );
		outputLabel.setVisible( false );
		measuresWindow.regionMeasures.remove( this );
		measuresWindow.regionMeasuresPanel.remove( this );
		measuresWindow.regionMeasuresPanel.remove( outputLabel );
		// Re-packs so the window shrinks to the rows that remain.
		measuresWindow.pack();
	}
}
