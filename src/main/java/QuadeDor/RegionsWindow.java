package QuadeDor;

import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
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

public class RegionsWindow extends JFrame
{
	/**
	 * Static, so every RegionsWindow shares one grid window. The last one constructed decides
	 * where list selections are sent.
	 */
	static GridWindow gridWindow;

	Container contentPane;

	/**
	 * One region per line, tab-separated: "Region", the region name, the x variable label, the y
	 * variable label, then one "column,row" token per cell. Filled by the config parser and read by
	 * init().
	 */
	static StringBuffer regionDefinitions = new StringBuffer("");

	/**
	 * regions[xi][yi] holds the regions (CellSets) drawn on the grid whose axes are the state
	 * variables with indices xi and yi in DyadEvent.stateVars.
	 */
	static Vector[][] regions;

	/**
	 * The regions of the axis pair on screen. The list shows this Vector.
	 */
	static Vector currentRegions = new Vector();

	/**
	 * Created by init(), not by the constructor, so init() must run before any window is built.
	 */
	static JList regionList;

	/**
	 * True while the list data or selection is changed by code, so the listener does not pass
	 * that change on to the grid. Otherwise the clearSelection() at the start of every cell click
	 * would clear the cells and undo the click.
	 */
	static boolean updatingList = false;

	JScrollPane scrollPane;

	ListSelectionListener listListener = new ListSelectionListener() {
		public void valueChanged (  ListSelectionEvent evt )
		{
			// Events fired while the user is still dragging a selection are skipped, so
			// selectRegions runs once per finished selection.
			if (updatingList || evt.getValueIsAdjusting())
				return;
			gridWindow.selectRegions( regionList.getSelectedValues() );
		}
	};

	public static void clearSelection()
	{
		// The flag is set around the call so the listener ignores the event this clear fires.
		updatingList = true;
		regionList.clearSelection();
		updatingList = false;
	}

	/**
	 * Shows the regions of the given axis pair. Both variables must be state variables.
	 */
	public static void setRegionList( Variable xVar, Variable yVar )
	{
		// currentRegions becomes the very Vector held in regions, not a copy. Adding or removing
		// through it changes what toString() writes.
		currentRegions = regions[DyadEvent.getVariableIndex(xVar)][DyadEvent.getVariableIndex(yVar)];
		refreshList();
	}

	static void refreshList()
	{
		updatingList = true;
		// The list does not watch currentRegions, so every change to that Vector must be followed
		// by refreshList().
		regionList.setListData( currentRegions );
		updatingList = false;
	}

	/**
	 * Must run after GridWindow.createCells, because regions are built from GridWindow.allCells,
	 * and before any RegionsWindow is built, because the constructor configures regionList.
	 */
	public static void init()
	{
		regionList = new JList();
		int numStateVars = DyadEvent.stateVars.size();
		// The two axis orders keep separate regions: regions[0][1] and regions[1][0] are different
		// Vectors.
		regions = new Vector[numStateVars][numStateVars];
		for (int xi = 0; xi < numStateVars; xi++)
			for (int yi = 0; yi < numStateVars; yi++)
				regions[xi][yi] = new Vector();
		currentRegions = new Vector();
		BufferedReader br = new BufferedReader( new StringReader( regionDefinitions.toString() ) );
		try {
			String line;

			while ( ( line = br.readLine() ) != null ) {
				try {
					StringTokenizer st = new StringTokenizer( line, "\t" );
					// The leading "Region" keyword is skipped without being checked.
					st.nextToken();
					CellSet region = new CellSet();
					region.regionName = st.nextToken();
					int xi = DyadEvent.getVariableIndex( DyadEvent.getVariable( st.nextToken() ) );
					int yi = DyadEvent.getVariableIndex( DyadEvent.getVariable( st.nextToken() ) );
					while (st.hasMoreTokens())
					{
						StringTokenizer cell = new StringTokenizer( st.nextToken(), "," );
						// Trimming allows "2, 5" as well as "2,5". Either one gives column 2 and
						// row 5, i.e. allCells[xi][yi][2][5].
						int c = Integer.parseInt( cell.nextToken().trim() );
						int r = Integer.parseInt( cell.nextToken().trim() );
						region.add( GridWindow.allCells[xi][yi][c][r] );
					}
					// The region is stored only after all of its cells parse, so one bad cell
					// drops the whole line. A line with no cell tokens gives an empty region.
					regions[xi][yi].add( region );
				} catch (RuntimeException ex) {
					// A line with too few fields, an unknown variable or a cell off the grid
					System.err.println("Region definition skipped (" + ex + "): " + line);
				}
			}
			br.close();
		} catch (IOException ex) {
			System.err.println("IOException while parsing regionDefinitions String.  File was already read, however, so I don't see how this could happen.");
		}
	}

	/**
	 * One line per region of every axis pair, in the format init() reads.
	 */
	public String toString()
	{
		StringBuffer output = new StringBuffer("");
		for (int xi = 0; xi < regions.length; xi++)
		{
			Variable xVar = (Variable)DyadEvent.stateVars.get(xi);
			for (int yi = 0; yi < regions[xi].length; yi++)
			{
				Variable yVar = (Variable)DyadEvent.stateVars.get(yi);
				Iterator r = regions[xi][yi].iterator();
				while (r.hasNext())
				{
					CellSet curRegion = (CellSet)r.next();
					// After each cell there is a trailing tab. init() reads it back without
					// trouble, because StringTokenizer skips empty tokens.
					output.append( "Region\t" + curRegion.regionName + "\t" + xVar.label + "\t" + yVar.label + "\t" );
					Iterator c = curRegion.iterator();
					while (c.hasNext())
					{
						CellPanel cell = (CellPanel)c.next();
						// Cells are written as x,y, which init() reads as column,row.
						output.append( cell.x + "," + cell.y + "\t" );
					}
					output.append( "\n" );
				}
			}
		}
		return output.toString();
	}

	public RegionsWindow( GridWindow gW )
	{
		super("Regions");
		SymWindow aSymWindow = new SymWindow();
		this.addWindowListener(aSymWindow);
		if (gW == null)
			throw new IllegalArgumentException("No GridWindow linked to RegionsWindow");
		gridWindow = gW;
		// The grid window keeps a back link to this window.
		gridWindow.regionsWindow = this;
		contentPane = this.getContentPane();
		((JPanel)contentPane).setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
		regionList.setLayoutOrientation( JList.VERTICAL );
		regionList.addListSelectionListener( listListener );
		regionList.setVisibleRowCount( 10 );
		scrollPane = new JScrollPane( regionList );
		contentPane.add( scrollPane );
		pack();
	}

	/**
	 * Names the region with the lowest unused "R<n>" among the regions on screen, starting from
	 * R1. For example, with R1 and R3 taken, the new region is R2.
	 */
	public void addRegion( CellSet cells )
	{
		int regionCount = 0;
		String regionName = "R" + regionCount;
		boolean regionNameFound = false;
		// Each pass tries the next number against every region on screen. The loop ends because
		// only finitely many names can be taken.
		while (!regionNameFound)
		{
			regionName = "R" + ++regionCount;
			regionNameFound = true;
			Iterator r = currentRegions.iterator();
			while (r.hasNext())
			{
				CellSet curRegion = (CellSet)r.next();
				if (curRegion.regionName.equals(regionName))
				{
					regionNameFound = false;
					break;
				}
			}
		}
		addRegion( cells, regionName );
	}

	/**
	 * Stores a copy of the cells under the given name, which is not checked against existing
	 * region names.
	 */
	public void addRegion( CellSet cells, String regionName )
	{
		CellSet region = new CellSet( cells );
		region.regionName = regionName;
		currentRegions.add( region );
		refreshList();
		// Any change to the regions marks the session as unsaved.
		QuadeDor_2.somethingToSave = true;
	}

	/**
	 * Removes this very region. CellSets with the same cells are equal, so Vector.remove could
	 * take another region with the same cells instead.
	 */
	public void removeRegion( CellSet region )
	{
		for (int i = 0; i < currentRegions.size(); i++)
		{
			if (currentRegions.get(i) == region)
			{
				currentRegions.remove(i);
				break;
			}
		}
		refreshList();
		QuadeDor_2.somethingToSave = true;
	}

	public void deleteRegions()
	{
		// The selection is taken once before the loop, because each removeRegion resets the list
		// data and so the selection.
		Object[] selectedRegions = regionList.getSelectedValues();
		for (int i=0; i < selectedRegions.length; i++ )
		{
			// A region that is not among currentRegions is passed over, and the list is still
			// refreshed.
			removeRegion( (CellSet)selectedRegions[i] );
		}
	}

	public void renameRegion()
	{
		Object[] selectedRegions = regionList.getSelectedValues();
		// Both an empty selection and a multiple selection are refused.
		if (selectedRegions.length != 1)
			JOptionPane.showMessageDialog( this, "Please select exactly one region to rename." );
		else
		{
			CellSet selectedRegion = (CellSet)selectedRegions[0];
			String newName = (String)JOptionPane.showInputDialog( this, "New Region Name:", "Rename Region",
				JOptionPane.PLAIN_MESSAGE, null, null, selectedRegion.regionName );
			// Cancel returns null. Null and empty input leave the name unchanged.
			if (newName!=null && newName.length() > 0)
			{
				// A name already used by another region is accepted.
				selectedRegion.regionName = newName;
				refreshList();
				QuadeDor_2.somethingToSave = true;
			}
		}
	}

	/**
	 * Closing only hides the window, so the regions and the selection persist.
	 */
	class SymWindow extends WindowAdapter
	{
		public void windowClosing( WindowEvent event )
		{
			setVisible(false);
		}
	}
}
