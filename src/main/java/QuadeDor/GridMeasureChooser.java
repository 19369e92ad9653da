/*
 * A combo box of trajectory measures in the grid section of a MeasuresWindow. It writes the value
 * of the chosen measure, taken from the window's current trajectory set, into its paired label.
 * Its choices are the measures array here plus the REMOVE entry the base class appends; choosing
 * REMOVE detaches the box and its label from the window.
 */
package QuadeDor;

import javax.swing.JLabel;

class GridMeasureChooser extends MeasureChooser 
{
	/**
	 * This order is the dropdown order. Each entry needs a matching branch in updateLabel, or
	 * choosing it leaves the label showing its old text.
	 */
	static String[] measures = {NUMTRAJS, MISSING_DURATION, MISSING_EVENTS, DURATION,  EVENTS, VISITS, MEAN_RANGE, 
		OVERALL_RANGE, DISPERSION, DUR_ENTROPY, VISIT_ENTROPY, DUR_PER_EVENT, DUR_PER_VISIT, DUR_PER_CELL};
		  
	GridMeasureChooser( MeasuresWindow mW, JLabel oL )
	{
		super (mW, oL, measures);
	}


	public void updateLabel () 
	{
		String selectedMeasure = (String)getSelectedItem();
		// With no trajectory set loaded, the label shows the missing marker and no branch below
		// touches trajectories. Every other value goes through format, which also shows the marker
		// for negative numbers.
		if (measuresWindow.trajectories == null)
			outputLabel.setText( GridWindow.missingValue );
		else if (selectedMeasure.equals( NUMTRAJS ))
			outputLabel.setText( format(measuresWindow.trajectories.size()) );
		else if (selectedMeasure.equals(MISSING_DURATION))
			outputLabel.setText( format(measuresWindow.trajectories.missingDuration) );
		else if (selectedMeasure.equals(MISSING_EVENTS))
			outputLabel.setText( format(measuresWindow.trajectories.missingEvents) );
		else if (selectedMeasure.equals(DURATION))
			outputLabel.setText( format(measuresWindow.trajectories.duration) );
		else if (selectedMeasure.equals( EVENTS ))
			outputLabel.setText( format(measuresWindow.trajectories.numEvents) );
		else if (selectedMeasure.equals(VISITS))
			outputLabel.setText( format(measuresWindow.trajectories.numVisits) );
		else if (selectedMeasure.equals( MEAN_RANGE ))
			outputLabel.setText( format(measuresWindow.trajectories.meanRange) );
		else if (selectedMeasure.equals( OVERALL_RANGE ))
			outputLabel.setText( format(measuresWindow.trajectories.overallRange) );
		else if (selectedMeasure.equals( DISPERSION ))
			outputLabel.setText( format(measuresWindow.trajectories.dispersion) );
		else if (selectedMeasure.equals( DUR_ENTROPY ))
			outputLabel.setText( format(measuresWindow.trajectories.durEntropy) );
		else if (selectedMeasure.equals( VISIT_ENTROPY ))
			outputLabel.setText( format(measuresWindow.trajectories.visitEntropy) );
		else if (selectedMeasure.equals( DUR_PER_EVENT ))
			outputLabel.setText( format(measuresWindow.trajectories.durPerEvent) );
		else if (selectedMeasure.equals( DUR_PER_VISIT ))
			outputLabel.setText( format(measuresWindow.trajectories.durPerVisit) );		
		else if (selectedMeasure.equals( DUR_PER_CELL ))
			outputLabel.setText( format(measuresWindow.trajectories.durPerCell) );		
	}

	/**
	 * Both components are hidden and taken out of the window's list and panel before pack, so the
	 * window shrinks to fit the measures that remain.
	 */
	public void remove()
	{
		setVisible ( false );
		outputLabel.setVisible( false );
		measuresWindow.gridMeasures.remove( this );
		measuresWindow.gridMeasuresPanel.remove( this );
		measuresWindow.gridMeasuresPanel.remove( outputLabel );
		measuresWindow.pack();
	}
}
