/*
 * Exercises the filter, time window, region, measure, export and preference tools on one opened
 * example. Each test drives Swing controls on the event thread and reads static state held by
 * GridWindow, MeasuresWindow and Preferences. Any dialog a step opens is answered by a thread
 * armed before that step. After each test the filters are reset and the region selection is
 * cleared.
 */
package QuadeDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.RepaintManager;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The tool windows' jobs on the example (d1: Age 4, F; d2: Age 6, M; d3: Age 5, F).
 */
public class ToolsTest
{
	@BeforeClass
	public static void open() throws Exception
	{
		Fixture.open( "examples/Example.gwf" );
	}

	@After
	public void resetFilters() throws Exception
	{
		// Without this, a filter or region left over from one test would narrow the trajectories
		// the next test measures.
		Fixture.edt( () -> {
			QuadeDor_2.filters.resetFilters();
			QuadeDor_2.gridWindow.selectRegion( null );
		} );
	}

	/**
	 * Answers the variable chooser with the Variable object itself and returns the first key of
	 * filterRows, which the reset after each test leaves as the only filter.
	 */
	static Filter addFilter( String variable ) throws Exception
	{
		Fixture.answerNextDialog( Trajectory.trajectoryVariables.get( variable ) );
		Fixture.edt( () -> QuadeDor_2.filters.addFilter() );
		return (Filter)QuadeDor_2.filters.filterRows.keySet().iterator().next();
	}

	@Test
	public void aRangeFilterNarrowsTheGridTitleAndMeasuresAndResetBringsThemBack() throws Exception
	{
		RangeFilter filter = (RangeFilter)addFilter( "Age" );
		Fixture.edt( () -> {
			SpinnerNumberModel low = (SpinnerNumberModel)filter.low.getModel();
			// A range filter on Age limits both spinners to the values present, 4 to 6, so there
			// is no value below the low bound.
			assertEquals( 4, low.getMinimum() );
			assertEquals( 6, low.getMaximum() );
			assertNull( low.getPreviousValue() );	// the bounds stay within Age's range
			filter.high.setValue( 5 );
			// A high bound of 5 drops d2, whose Age is 6; a low bound of 5 then drops d1, Age 4,
			// leaving d3.
			assertEquals( "d1.txt, d3.txt", GridWindow.gridTitle.getText() );
			assertEquals( 2, QuadeDor_2.measures.trajectories.size() );
			filter.low.setValue( 5 );	// both bounds are inclusive
			assertEquals( "d3.txt", GridWindow.visibleTrajectories.getTitle() );
			QuadeDor_2.filters.resetFilters();
			assertEquals( 3, QuadeDor_2.measures.trajectories.size() );
			// Resetting removes every filter row and restores the three trajectories.
			assertTrue( QuadeDor_2.filters.filterRows.isEmpty() );
		} );
	}

	@Test
	public void aValueFilterRemovesTrajectoriesOfUncheckedValues() throws Exception
	{
		Fixture.edt( () -> {
			// An origin and a destination are set first so the transition figures show something
			// when the filter changes.
			GridTest.press( GridWindow.cells[0][0], 0 );	// Low, play
			QuadeDor_2.measures.depButton.doClick();
			GridTest.press( GridWindow.cells[0][1], 0 );	// Low, talk
			QuadeDor_2.measures.destButton.doClick();
		} );
		PiecemealFilter filter = (PiecemealFilter)addFilter( "Sex" );
		Fixture.edt( () -> {
			String allTP = QuadeDor_2.measures.transP.getText();
			((JCheckBox)filter.checkBoxes.get( "M" )).setSelected( false );
			assertEquals( "d1.txt, d3.txt", GridWindow.visibleTrajectories.getTitle() );
			// the transition figures are the visible trajectories', not the last set's
			assertEquals( MeasureChooser.nf.format( GridWindow.visibleTrajectories.TP ), QuadeDor_2.measures.transP.getText() );
			assertEquals( MeasureChooser.nf.format( GridWindow.visibleTrajectories.TE ), QuadeDor_2.measures.transE.getText() );
			assertFalse( allTP.equals( QuadeDor_2.measures.transP.getText() ) );
			((JCheckBox)filter.checkBoxes.get( "F" )).setSelected( false );
			assertEquals( 0, GridWindow.visibleTrajectories.size() );

			// This RepaintManager records only whether the grid window, or a component containing
			// the grid, is marked dirty. That shows whether removing the filter repaints the grid.
			// Setting null restores the default manager.
			boolean[] gridRepainted = new boolean[1];
			RepaintManager.setCurrentManager( new RepaintManager() {
				public void addDirtyRegion( Window window, int x, int y, int w, int h ) {
					gridRepainted[0] |= window == QuadeDor_2.gridWindow;
				}
				public void addDirtyRegion( JComponent c, int x, int y, int w, int h ) {
					gridRepainted[0] |= SwingUtilities.isDescendingFrom( GridWindow.grid, c );
				}
			} );
			// filterRows maps each filter to its row, and the Remove button is the first component
			// of the row's second panel.
			JPanel row = (JPanel)QuadeDor_2.filters.filterRows.get( filter );
			((JButton)((JPanel)row.getComponent( 1 )).getComponent( 0 )).doClick();	// Remove
			RepaintManager.setCurrentManager( null );
			assertEquals( 3, GridWindow.visibleTrajectories.size() );
			// With the filter gone, the transition text returns to its value for all trajectories.
			assertEquals( allTP, QuadeDor_2.measures.transP.getText() );
			assertTrue( gridRepainted[0] );
		} );
	}

	@Test
	public void theTimeWindowNarrowsTheMeasures() throws Exception
	{
		Fixture.edt( () -> {
			assertEquals( 60, GridWindow.maxTime );
			// With a negative extent, the slider's value is the window's upper end, which is what
			// the max field sets.
			QuadeDor_2.filters.timeSlider.ensureExtentNegative();	// as focusing the field does
			QuadeDor_2.filters.timeSlider.maxField.setText( "30" );
			QuadeDor_2.filters.timeSlider.maxField.postActionEvent();
			assertEquals( 0, GridWindow.minTime );
			// The duration then averages (30 + 30 + 24) / 3 = 28, since d3 misses 6 of its 30
			// seconds.
			assertEquals( 30, GridWindow.maxTime );
			// d1 and d2 fill 0-30; d3 misses 14-20
			assertEquals( 28, QuadeDor_2.measures.trajectories.duration, 1e-9 );
			assertEquals( 17 / 3.0, QuadeDor_2.measures.trajectories.numEvents, 1e-9 );
		} );
	}

	@Test
	public void regionsTakeTheLowestUnusedNameAndSelectTheirCells() throws Exception
	{
		Fixture.edt( () -> {
			RegionsWindow regions = GridWindow.regionsWindow;
			regions.setVisible( true );
			// The example already contains the region Calm.
			assertEquals( "Calm", RegionsWindow.regionList.getModel().getElementAt( 0 ).toString() );
			GridTest.press( GridWindow.cells[0][0], 0 );
			QuadeDor_2.gridWindow.createRegion();
			QuadeDor_2.gridWindow.createRegion();
			QuadeDor_2.gridWindow.createRegion();
			RegionsWindow.regionList.setSelectedIndex( 2 );	// R2
			QuadeDor_2.gridWindow.deleteRegions();
			// A new region takes the lowest unused R number, here R2 again, and is added at the
			// end of the list.
			QuadeDor_2.gridWindow.createRegion();
			assertEquals( "[Calm, R1, R3, R2]", RegionsWindow.currentRegions.toString() );

			RegionsWindow.regionList.setSelectedIndex( 0 );
			// Selecting a region in the list makes its cells the grid selection; Mid, rest is one
			// of Calm's cells.
			assertEquals( RegionsWindow.currentRegions.get( 0 ), GridWindow.selectedCells );
			assertTrue( GridWindow.cells[1][2].getSelected() );
			GridTest.press( GridWindow.cells[2][2], 0 );	// a click clears the list, not itself
			assertTrue( RegionsWindow.regionList.isSelectionEmpty() );
			assertTrue( GridWindow.cells[2][2].getSelected() );
			assertFalse( GridWindow.cells[1][2].getSelected() );
		} );
		// The rename prompt is answered with Busy, armed before the step that opens it.
		Fixture.answerNextDialog( "Busy" );
		Fixture.edt( () -> {
			RegionsWindow.regionList.setSelectedIndex( 1 );
			QuadeDor_2.gridWindow.renameRegion();
			assertEquals( "Busy", RegionsWindow.currentRegions.get( 1 ).toString() );
		} );
	}

	@Test
	public void exportedHeaderAndRowsLineUpUnderEachOptionSet() throws Exception
	{
		File file = File.createTempFile( "measures", ".txt" );
		Fixture.edt( () -> {
			GridTest.press( GridWindow.cells[0][0], 0 );
			QuadeDor_2.gridWindow.printMeasuresStacked( file );
			List lines = Files.readAllLines( file.toPath() );
			assertEquals( 5, lines.size() );	// header, ALL and one row per trajectory
			assertTrue( ((String)lines.get( 0 )).startsWith( "file\tAge\tSex\tnumTrajs\tgridCells\tgridDuration\t" ) );
			// In the ALL row, trajectory variables show --, with 3 trajectories, 9 grid cells and
			// a duration of 54; each trajectory's row has numTrajs 1.
			assertTrue( ((String)lines.get( 1 )).startsWith( "ALL\t--\t--\t3\t9\t54\t" ) );
			assertTrue( ((String)lines.get( 2 )).startsWith( "d1.txt\t4\tF\t1\t9\t55\t" ) );
			assertColumnsLineUp( lines );

			// loadOptions fills the dialog's boxes from the current report flags, and storeOptions
			// writes them back. This turns the time segment columns on and the entropy and region
			// columns off.
			GridWindow.measuresExportDialog.loadOptions();
			GridWindow.measuresExportDialog.timeSegmentBox.setSelected( true );
			GridWindow.measuresExportDialog.entropyBox.setSelected( false );
			GridWindow.measuresExportDialog.regionsBox.setSelected( false );
			GridWindow.measuresExportDialog.storeOptions();
			QuadeDor_2.gridWindow.printMeasuresStacked( file );
			lines = Files.readAllLines( file.toPath() );
			assertTrue( ((String)lines.get( 0 )).startsWith( "file\tAge\tSex\tnumTrajs\tminTime\tmaxTime\t" ) );
			assertFalse( ((String)lines.get( 0 )).contains( "Entropy\tCell" ) );
			assertColumnsLineUp( lines );
			// The report flags are static, so their previous settings are put back for later
			// tests.
			GridWindow.reportTimeSegment = false;
			GridWindow.reportEntropyMeasures = GridWindow.reportRegions = true;
		} );
	}

	static void assertColumnsLineUp( List lines )
	{
		// split with limit -1 keeps trailing empty fields, so a row ending in tabs still counts
		// every column. Every line must have as many fields as the header.
		int columns = ((String)lines.get( 0 )).split( "\t", -1 ).length;
		for (Iterator i = lines.iterator(); i.hasNext(); )
			assertEquals( columns, ((String)i.next()).split( "\t", -1 ).length );
	}

	@Test
	public void measureRowsAreAddedAndRemoved() throws Exception
	{
		Fixture.edt( () -> {
			MeasuresWindow measures = QuadeDor_2.measures;
			// Adding a region measure makes 7 rows, and a row now shows Dispersion with the value
			// 0.
			measures.addRegionMeasure();
			assertEquals( 7, measures.regionMeasures.size() );
			assertEquals( "0", GridTest.findLabel( MeasureChooser.DISPERSION ) );
			RegionMeasureChooser added = null;
			for (Iterator i = measures.regionMeasures.iterator(); i.hasNext(); ) {
				RegionMeasureChooser chooser = (RegionMeasureChooser)i.next();
				if (MeasureChooser.DISPERSION.equals( chooser.getSelectedItem() ))
					added = chooser;
			}
			// The loop keeps the last chooser showing Dispersion; choosing REMOVE in that chooser
			// deletes its row.
			added.setSelectedItem( MeasureChooser.REMOVE );
			assertEquals( 6, measures.regionMeasures.size() );
			measures.addGridMeasure();
			assertEquals( 9, measures.gridMeasures.size() );
		} );
	}

	@Test
	public void originAndDestinationGiveATransitionalPropensity() throws Exception
	{
		Fixture.edt( () -> {
			MeasuresWindow measures = QuadeDor_2.measures;
			GridTest.press( GridWindow.cells[0][0], 0 );	// Low, play
			measures.depButton.doClick();
			GridTest.press( GridWindow.cells[0][1], 0 );	// Low, talk
			measures.destButton.doClick();
			// The origin's region name is the selected cell's values in braces, preceded by a
			// space.
			assertEquals( " {Low,play}", GridWindow.depCells.regionName );
			assertEquals( " {Low,talk}", measures.destInfo.getText() );
			assertTrue( measures.trajectories.TP > 0 );
			assertEquals( MeasureChooser.nf.format( measures.trajectories.TP ), measures.transP.getText() );

			File file = File.createTempFile( "measures", ".txt" );
			QuadeDor_2.gridWindow.printMeasuresStacked( file );
			List lines = Files.readAllLines( file.toPath() );
			// The column of Transitional Propensities is the number of tab fields before its
			// header. The two figures at that column and the next are summed over the d1, d2 and
			// d3 rows.
			int tp = ((String)lines.get( 0 )).indexOf( "\tTransitional Propensities" );
			tp = ((String)lines.get( 0 )).substring( 0, tp ).split( "\t" ).length;
			double[] sums = new double[2];
			for (int row = 2; row < 5; row++)	// d1, d2, d3
				for (int m = 0; m < 2; m++)
					sums[m] += Double.parseDouble( ((String)lines.get( row )).split( "\t" )[tp + m] );
			String[] all = ((String)lines.get( 1 )).split( "\t" );	// the ALL row: their means
			assertEquals( sums[0] / 3, Double.parseDouble( all[tp] ), 1e-3 );
			assertEquals( sums[1] / 3, Double.parseDouble( all[tp + 1] ), 1e-3 );
		} );
	}

	@Test
	public void preferencesChangeTheMeasuresAndRefuseWhatDoesNotParse() throws Exception
	{
		Preferences prefs = QuadeDor_2.prefs;
		// Armed for the message applyValues shows when "five" does not parse; the minimum event
		// duration keeps its value of 0.
		Fixture.answerNextDialog( null );
		Fixture.edt( () -> {
			prefs.minReturnsField.setText( "2" );
			prefs.maxReturnTimeField.setText( "10" );
			prefs.maxReturnVisitsField.setText( "6" );
			prefs.minCellDurationField.setText( "0" );
			prefs.minEventDurationField.setText( "five" );
			prefs.applyValues();
			assertEquals( 0, Trajectory.minEventDuration, 0 );
		} );
		Fixture.edt( () -> {
			prefs.minEventDurationField.setText( "5" );
			prefs.applyValues();
			// events shorter than 5 seconds are left out: 7 of d1's, 9 of d2's, 4 of d3's remain
			assertEquals( 20 / 3.0, QuadeDor_2.measures.trajectories.numEvents, 1e-9 );
			// The event counts average (7 + 9 + 4) / 3 = 20 / 3. Setting 0 again brings every
			// event back.
			prefs.minEventDurationField.setText( "0" );
			prefs.applyValues();

			GridTest.press( GridWindow.cells[1][1], 0 );	// Mid, talk
			// Kept to show that lowering minReturns from 2 to 1 changes the return visits.
			double returnVisits = QuadeDor_2.measures.trajectories.regionReturnVisits;
			prefs.minReturnsField.setText( "1" );	// changes the return figures alone
			prefs.applyValues();
			// Duration, events and visits in Mid, talk do not depend on minReturns.
			assertEquals( 23 / 3.0, QuadeDor_2.measures.trajectories.regionDuration, 1e-9 );
			assertEquals( 5 / 3.0, QuadeDor_2.measures.trajectories.regionEvents, 1e-9 );
			assertEquals( 5 / 3.0, QuadeDor_2.measures.trajectories.regionVisits, 1e-9 );
			assertTrue( returnVisits != QuadeDor_2.measures.trajectories.regionReturnVisits );
			prefs.minReturnsField.setText( "2" );
			// Put back to 2, the value set at the start of this test.
			prefs.applyValues();
		} );
	}
}
