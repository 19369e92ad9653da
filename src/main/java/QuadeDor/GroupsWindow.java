/*
 * Keeps named groups of trajectories as TrajectorySet objects in a static Vector shown by a static
 * JList; selecting rows passes the chosen groups to gridWindow.selectGroups. init builds the list
 * and groups from the tab-separated groupDefinitions text, and toString writes them back as each
 * group's definitionString. init looks up trajectory names through gridWindow, which the
 * constructor sets, while the constructor configures groupList, which init creates. Each edit
 * refreshes the list with setListData and sets QuadeDor_2.somethingToSave.
 */
package QuadeDor;

import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GroupsWindow extends JFrame
{
	static GridWindow gridWindow;

	Container contentPane;

	/**
	 * Text parsed by init, one group per line: a first token that is ignored, then the group name,
	 * then trajectory names, all separated by tabs.
	 */
	static StringBuffer groupDefinitions = new StringBuffer("");

	static Vector groups;

	static JList groupList;

	JScrollPane scrollPane;

	/**
	 * One listener forwards the whole current selection each time it changes, so gridWindow always
	 * gets every selected group, not just the one clicked.
	 */
	ListSelectionListener listListener = new ListSelectionListener() {
		public void valueChanged (  ListSelectionEvent evt )
		{
			JList source = (JList)evt.getSource();
			gridWindow.selectGroups( source.getSelectedValues() );
		}
	};
	
	public static List getSelectedGroups()
	{
		return Arrays.asList( groupList.getSelectedValues() );
	}
	
	public static void clearSelection() 
	{
		groupList.clearSelection();
	}
	
	/**
	 * Replaces both the list and the Vector, so groups built by an earlier call are dropped.
	 */
	public static void init()
	{
		groupList = new JList();
		groups = new Vector();
		BufferedReader br = new BufferedReader( new StringReader( groupDefinitions.toString() ) );
		try {
			String line;
			
			// For example, the line "x\tG1\tA\tB" yields group G1 holding trajectories A and B.
			while ( ( line = br.readLine() ) != null ) {
				StringTokenizer st = new StringTokenizer( line, "\t" );
				// A line with fewer than two tokens names no group and is skipped.
				if (st.countTokens() < 2) continue;
				st.nextToken();
				TrajectorySet curGroup = new TrajectorySet();
				curGroup.groupName = st.nextToken();
				while (st.hasMoreTokens())
				{
					String trajName = st.nextToken();
					// Names the grid window does not know are logged and skipped, so a group can
					// end up with fewer members than its line names, or none.
					Trajectory curTraj = gridWindow.getTrajectory(trajName);
					if (curTraj != null)
						curGroup.add(curTraj);
					else
						System.err.println("Trajectory not found: " + trajName);
				}
				groups.add(curGroup);
			}
			br.close();
			groupList.setListData( groups );
		} catch (IOException ex) {
			System.err.println("IOException while parsing groupDefinitions String.  File was already read, however, so I don't see how this could happen.");
		}
	}

	public String toString()
	{
		StringBuffer output = new StringBuffer("");
		Iterator g = groups.iterator();
		while (g.hasNext())
		{
			TrajectorySet curGroup = (TrajectorySet)g.next();
			output.append( curGroup.definitionString() );
		}
		return output.toString();
	}

	/**
	 * Rejects a null GridWindow before storing it in the static field and linking the grid window
	 * back to this window.
	 */
	public GroupsWindow( GridWindow gW )
	{
		super("Trajectory Groups");
		SymWindow aSymWindow = new SymWindow();
		this.addWindowListener(aSymWindow);
		if (gW == null)
			throw new IllegalArgumentException("No GridWindow linked to GroupsWindow");
		gridWindow = gW;
		gridWindow.groupsWindow = this;
		contentPane = this.getContentPane();
		((JPanel)contentPane).setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
		groupList.setLayoutOrientation( JList.VERTICAL );
		groupList.addListSelectionListener( listListener );
		groupList.setVisibleRowCount( 10 );
		scrollPane = new JScrollPane( groupList );
		contentPane.add( scrollPane );
		pack();
	}

	/**
	 * Picks the lowest free name of the form G plus a number, starting at G1. With G1 and G3
	 * taken, it tries G1 (taken), then G2 (free), so the new group is named G2.
	 */
	public void addGroup( TrajectorySet tS )
	{
		int groupCount = 0;
		String groupName = "G" + groupCount;
		boolean groupNameFound = false;
		while (!groupNameFound)
		{
			groupName = "G" + ++groupCount;
			groupNameFound = true;
			Iterator g = groups.iterator();
			while (g.hasNext())
			{
				TrajectorySet curGroup = (TrajectorySet)g.next();
				if (curGroup.groupName.equals(groupName))
				{
					groupNameFound = false;
					break;
				}
			}
		}
		groups.add( new TrajectorySet(tS, groupName) );
		groupList.setListData( groups );
		QuadeDor_2.somethingToSave = true;
	}
	
	/**
	 * The given name is used as is, with no check against existing group names.
	 */
	public void addGroup( TrajectorySet tS, String groupName )
	{
		groups.add( new TrajectorySet(tS, groupName) );
		groupList.setListData( groups );
		QuadeDor_2.somethingToSave = true;
	}

	public void removeGroup( TrajectorySet tS )
	{
		groups.remove(tS);
		groupList.setListData( groups );
		QuadeDor_2.somethingToSave = true;
	}

	public void deleteGroups()
	{
		// getSelectedValues returns a separate array, so removing groups inside the loop does not
		// disturb the items still to be removed.
		Object[] selectedGroups = groupList.getSelectedValues();
		for (int i=0; i < selectedGroups.length; i++ )
		{
			TrajectorySet selectedGroup = (TrajectorySet)selectedGroups[i];
			removeGroup( selectedGroup );
		}
	}
	
	public void renameGroup()
	{
		Object[] selectedGroups = groupList.getSelectedValues();
		if (selectedGroups.length != 1)
			JOptionPane.showMessageDialog( this, "Please select exactly one group to rename." );
		else
		{
			TrajectorySet selectedGroup = (TrajectorySet)selectedGroups[0];
			String newName = (String)JOptionPane.showInputDialog( this, "New Group Name:", "Rename Group", 
				JOptionPane.PLAIN_MESSAGE, null, null, selectedGroup.groupName );
			// Cancelling the dialog returns null, and an empty entry is also ignored; either way
			// the old name stays.
			if (newName!=null && newName.length() > 0)
			{
				selectedGroup.groupName = newName;
				groupList.setListData( groups );
				QuadeDor_2.somethingToSave = true;
			}
		}
	}

	/**
	 * Members are added to the one selected group in place; the list is not refreshed here.
	 */
	public void addToGroup( TrajectorySet tS )
	{
		Object[] selectedGroups = groupList.getSelectedValues();
		if (selectedGroups.length != 1)
			JOptionPane.showMessageDialog( this, "Please select exactly one group to add to." );
		else
		{
			TrajectorySet selectedGroup = (TrajectorySet)selectedGroups[0];
			selectedGroup.addAll( tS );
			QuadeDor_2.somethingToSave = true;
		}
	}

	/**
	 * Closing only hides the window, so the static list and groups stay intact for the next time
	 * it is shown.
	 */
	class SymWindow extends WindowAdapter
	{
		public void windowClosing( WindowEvent event )
		{
			setVisible(false);
		}
	}
}
