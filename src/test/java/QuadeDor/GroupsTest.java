/*
 * Works the Groups menu on the example by clicking its items by their text, each step on the event
 * thread. A step that opens a dialog needs an answer armed beforehand, because the pane blocks the
 * event thread until it closes. The test creates a group from a filtered view and selects groups
 * to narrow the grid. It also adds trajectories to a group, renames a group and deletes groups,
 * checking GroupsWindow's static list and each group's definition line.
 */
package QuadeDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Groups menu's jobs on the example, whose config holds the group Girls (d1, d3).
 */
public class GroupsTest
{
	@BeforeClass
	public static void open() throws Exception
	{
		Fixture.open( "examples/Example.gwf" );
	}

	/**
	 * Clicks the Groups menu item with the given text, and fails the test if the menu or the item
	 * is not found.
	 */
	static void choose( String item )
	{
		JMenuBar bar = QuadeDor_2.gridWindow.getJMenuBar();
		for (int m = 0; m < bar.getMenuCount(); m++) {
			JMenu menu = bar.getMenu( m );
			if (menu.getText().equals( "Groups" ))
				for (int i = 0; i < menu.getItemCount(); i++) {
					JMenuItem menuItem = menu.getItem( i );
					if (menuItem.getText().equals( item )) {
						menuItem.doClick();
						return;
					}
				}
		}
		throw new AssertionError( "No Groups > " + item );
	}

	@Test
	public void theGroupsMenuMakesShowsSelectsChangesAndDeletesGroups() throws Exception
	{
		Fixture.edt( () -> {
			assertEquals( "Groups", QuadeDor_2.gridWindow.getJMenuBar().getMenu( 2 ).getText() );
			// Unchecking F in a Sex filter leaves d2 as the only visible trajectory.
			PiecemealFilter sex = (PiecemealFilter)QuadeDor_2.gridWindow.createFilter( (Variable)Trajectory.trajectoryVariables.get( "Sex" ) );
			((javax.swing.JCheckBox)sex.checkBoxes.get( "F" )).setSelected( false );
			choose( "Create Group" );	// G1 holds the visible trajectory, d2
			assertTrue( QuadeDor_2.groupsWindow.isVisible() );
			assertEquals( "[Girls, G1]", GroupsWindow.groups.toString() );
			// A definition line holds Group, the name and each trajectory file, separated by tabs.
			assertEquals( "Group\tG1\td2.txt\n", ((TrajectorySet)GroupsWindow.groups.get( 1 )).definitionString() );
			// The window is hidden first so the next step shows that Show Groups brings it back.
			QuadeDor_2.groupsWindow.setVisible( false );
			choose( "Show Groups" );
			assertTrue( QuadeDor_2.groupsWindow.isVisible() );

			GroupsWindow.groupList.setSelectedIndex( 0 );	// Girls
			// Selecting a group makes its trajectories the titled and measured set.
			assertEquals( "d1.txt, d3.txt", GridWindow.gridTitle.getText() );
			assertEquals( 2, QuadeDor_2.measures.trajectories.size() );
			assertEquals( 51, QuadeDor_2.measures.trajectories.duration, 1e-9 );

			GroupsWindow.groupList.setSelectedIndex( 1 );	// G1, then add Girls' trajectories to it
			// Replacing the visible set with a copy of Girls makes Add to Group put d1 and d3 into
			// the selected G1, listed in file order around d2.
			GridWindow.visibleTrajectories = new TrajectorySet( (TrajectorySet)GroupsWindow.groups.get( 0 ) );
			choose( "Add to Group" );
			assertEquals( "Group\tG1\td1.txt\td2.txt\td3.txt\n", ((TrajectorySet)GroupsWindow.groups.get( 1 )).definitionString() );
			GroupsWindow.groupList.setSelectedIndices( new int[] { 0, 1 } );
		} );
		Fixture.answerNextDialog( null );	// two groups selected: nothing to add to
		Fixture.edt( () -> choose( "Add to Group" ) );
		// The rename prompt is answered with Everyone from another thread, armed before the step
		// that opens it.
		Fixture.answerNextDialog( "Everyone" );
		Fixture.edt( () -> {
			GroupsWindow.groupList.setSelectedIndex( 1 );
			choose( "Rename Group" );
			assertEquals( "[Girls, Everyone]", GroupsWindow.groups.toString() );
			assertEquals( 3, ((TrajectorySet)GroupsWindow.groups.get( 1 )).size() );
			GroupsWindow.groupList.setSelectedIndex( 1 );
			choose( "Delete Groups" );
			assertEquals( "[Girls]", GroupsWindow.groups.toString() );
			// The groups window's text is the definition lines of the groups that remain.
			assertEquals( "Group\tGirls\td1.txt\td3.txt\n", QuadeDor_2.groupsWindow.toString() );

			GroupsWindow.groupList.setSelectedIndex( 0 );
			choose( "Create Group" );	// G1 holds the same trajectories as Girls, and is the one deleted
			// Deleting goes by list position, so G1 is removed even though it holds the same files
			// as Girls.
			GroupsWindow.groupList.setSelectedIndex( 1 );
			choose( "Delete Groups" );
			assertEquals( "[Girls]", GroupsWindow.groups.toString() );
		} );
	}
}
