/*
 * Opens the example once and checks its measures. It then adds a region, a group and a changed
 * preference, and saves to a new .gwf next to its _trjs folder. After a second save, it reopens
 * the file through File > Open... and checks that the figures, regions, groups and preference come
 * back. A second test cancels the close prompt and then the Save As chooser, and checks that the
 * grid and its unsaved flag remain.
 */
package QuadeDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JOptionPane;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Opening the example, its measures, and Save As to a new name that File > Open... opens again the
 * same; a cancelled close keeps it open.
 */
public class SaveTest
{
	@BeforeClass
	public static void open() throws Exception
	{
		Fixture.open( "examples/Example.gwf" );
	}

	@Test
	public void theExampleOpensWithItsMeasuresAndSurvivesSaveAndReopen() throws Exception
	{
		File folder = Files.createTempDirectory( "saved" ).toFile();
		File saved = new File( folder, "Saved.gwf" );
		Fixture.edt( () -> {
			TrajectorySet measured = QuadeDor_2.measures.trajectories;
			assertEquals( 3, measured.size() );
			assertEquals( 54, measured.duration, 1e-9 );
			assertEquals( 2, measured.missingDuration, 1e-9 );
			assertEquals( 10, measured.numEvents, 1e-9 );
			assertEquals( 29 / 3.0, measured.numVisits, 1e-9 );
			assertEquals( 23 / 3.0, measured.meanRange, 1e-9 );
			assertEquals( 9, measured.overallRange );
			assertEquals( "d1.txt, d2.txt, d3.txt", GridWindow.gridTitle.getText() );

			GridTest.press( GridWindow.cells[2][2], 0 );
			// High, rest becomes region R1 and the three visible trajectories become group G1; a
			// maxReturnTime of 1500 shows that preferences are saved as well.
			QuadeDor_2.gridWindow.createRegion();
			QuadeDor_2.gridWindow.createGroup();
			Trajectory.maxReturnTime = 1500;
			QuadeDor_2.app.saveState( saved );
		} );
		String firstSave = Files.readString( new File( folder, "Saved_trjs/d1.txt" ).toPath() );
		// State values are written into the trajectory files as their labels, such as Mid.
		assertTrue( firstSave.contains( "\tMid\ttalk\tc\t" ) );
		Fixture.edt( () -> {
			QuadeDor_2.somethingToSave = true;
			QuadeDor_2.app.saveState( false );	// a second save writes the same files
		} );
		// The Open chooser is answered with the saved file from another thread, armed before the
		// step because the chooser blocks it.
		Fixture.answerNextChooser( saved );
		Fixture.edt( () -> QuadeDor_2.app.openAction.actionPerformed( null ) );	// File > Open...
		// The reopened d1.txt must match the first save character for character.
		assertEquals( firstSave, Files.readString( new File( folder, "Saved_trjs/d1.txt" ).toPath() ) );
		Fixture.edt( () -> {
			assertTrue( QuadeDor_2.readyToMeasure );
			assertEquals( "Saved.gwf - QuadeDor", QuadeDor_2.gridWindow.getTitle() );
			assertEquals( "d1.txt, d2.txt, d3.txt", GridWindow.gridTitle.getText() );
			assertEquals( "[Low, Mid, High]", GridWindow.xVariable.getValues().toString() );
			TrajectorySet measured = QuadeDor_2.measures.trajectories;
			assertEquals( 54, measured.duration, 1e-9 );
			assertEquals( 29 / 3.0, measured.numVisits, 1e-9 );
			assertEquals( 2, measured.missingDuration, 1e-9 );
			assertEquals( 1500, Trajectory.maxReturnTime, 0 );
			assertEquals( "[Calm, R1]", RegionsWindow.currentRegions.toString() );
			CellSet calm = (CellSet)RegionsWindow.currentRegions.get( 0 );
			// Calm comes from the example and holds only Low, rest and Mid, rest.
			assertTrue( calm.contains( GridWindow.cells[0][2] ) && calm.contains( GridWindow.cells[1][2] ) );
			assertEquals( 2, calm.size() );
			assertTrue( ((CellSet)RegionsWindow.currentRegions.get( 1 )).contains( GridWindow.cells[2][2] ) );
			assertEquals( "[Girls, G1]", GroupsWindow.groups.toString() );
			assertEquals( 2, ((TrajectorySet)GroupsWindow.groups.get( 0 )).size() );
			assertEquals( 3, ((TrajectorySet)GroupsWindow.groups.get( 1 )).size() );
			// A file that has just been opened has nothing to save.
			assertFalse( QuadeDor_2.somethingToSave );
		} );
	}

	@Test
	public void cancellingTheSavePromptOrItsSaveAsKeepsTheGridOpen() throws Exception
	{
		Fixture.edt( () -> QuadeDor_2.somethingToSave = true );
		// The close prompt is answered with Cancel before the step sends WINDOW_CLOSING, because
		// the prompt blocks the event thread.
		Fixture.answerNextDialog( null, JOptionPane.CANCEL_OPTION );
		Fixture.edt( () -> {
			GridWindow grid = QuadeDor_2.gridWindow;
			grid.dispatchEvent( new WindowEvent( grid, WindowEvent.WINDOW_CLOSING ) );
			assertTrue( grid.isVisible() );
		} );
		Fixture.answerNextDialog( null );	// Yes, then Cancel in the Save As chooser
		Fixture.answerNextChooser( null );
		Fixture.edt( () -> {
			// close(true) returns false when the save it prompts for is cancelled.
			assertFalse( QuadeDor_2.app.close( true ) );
			assertTrue( QuadeDor_2.gridWindow.isVisible() );
			assertTrue( QuadeDor_2.somethingToSave );
			// Cleared so the shared program is left with nothing to save.
			QuadeDor_2.somethingToSave = false;
		} );
	}
}
