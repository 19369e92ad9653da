package QuadeDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * An old-style data file, opened through File > Open... after the example, opens the Define
 * Variables dialog; OK reads the state variables' values from the trajectory files and gives the
 * grid.
 */
public class OldStyleTest
{
	@Test
	public void defineVariablesReadsTheStateValuesFromTheTrajectoryFiles() throws Exception
	{
		Fixture.open( "examples/Example.gwf" );
		// The chooser is armed before Open runs so it can answer the file dialog.
		Fixture.answerNextChooser( new File( "examples/OldStyle.txt" ) );
		// Open runs later on the event thread, since the modal dialog would block an invokeAndWait
		// here.
		SwingUtilities.invokeLater( () -> QuadeDor_2.app.openAction.actionPerformed( null ) );
		VariableCreationDialog dialog = null;
		// Polls up to 20 seconds for the dialog.
		for (int n = 0; n < 400 && dialog == null; n++) {
			Thread.sleep( 50 );
			for (Window w : Window.getWindows())
				if (w instanceof VariableCreationDialog && w.isVisible())
					dialog = (VariableCreationDialog)w;
		}
		VariableCreationDialog shown = dialog;
		Fixture.edt( () -> {
			assertEquals( 4, shown.rows.size() );	// age, group, Mood, Activity
			shown.ok();
		} );
		// OK reloads the data, so the test waits again for measuring to be ready.
		Fixture.waitUntilReady();
		Fixture.edt( () -> {
			assertEquals( "[Mood, Activity]", DyadEvent.stateVars.toString() );
			assertTrue( DyadEvent.getVariable( "mood" ) instanceof IntVariable );
			assertEquals( "[1, 2, 3]", DyadEvent.getVariable( "mood" ).getValues().toString() );
			assertEquals( "[play, rest, talk]", DyadEvent.getVariable( "activity" ).getValues().toString() );
			assertEquals( "[age, group]", Trajectory.getTrajectoryVariables().toString() );
			assertEquals( 3, QuadeDor_2.measures.trajectories.size() );
			assertEquals( 4, GridWindow.transBin, 0 );	// the shortest event of this file, not of the example
		} );
	}
}
