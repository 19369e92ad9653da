package QuadeDor;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * A set of trajectories: all of them, the visible ones, or a named group. It reads them from a
 * data file's trajectory lines, writes them back, and holds the means of their measures.
 */
public class TrajectorySet extends HashSet
{
	String groupName = "";

	BufferedReader reader;
	String trajFolderName;

	// Names of the data file's columns that are neither the filename nor a trajectory variable
	List inertColumns = new ArrayList();

	// Means over the trajectories; -1 when no trajectory's value is known
	double duration, missingDuration, missingEvents, numEvents, numVisits, meanRange;
	double dispersion, durEntropy, visitEntropy, durPerEvent, durPerVisit, durPerCell;
	int overallRange, regionSize, regionOverallRange;
	double regionDuration, regionEvents, regionVisits, regionMeanRange, regionDispersion;
	double regionDurPerEvent, regionDurPerVisit, regionDurPerCell, regionFirstEntry, regionLastExit;
	double regionReturnTime, regionReturnVisits;
	double TP, TE;

	public TrajectorySet()
	{
	}

	public TrajectorySet( TrajectorySet trajectories )
	{
		// Membership is copied, and both sets then hold the same Trajectory objects.
		super( trajectories );
		groupName = trajectories.groupName;
		// The same List object is shared, not copied, so a column added through either set shows
		// in both.
		inertColumns = trajectories.inertColumns;
	}

	public TrajectorySet( TrajectorySet trajectories, String name )
	{
		this( trajectories );
		groupName = name;
	}

	public TrajectorySet( BufferedReader br, String folderName )
	{
		reader = br;
		trajFolderName = folderName;
	}

	/**
	 * Reads the header line and then one trajectory per line, up to the end of the file or a
	 * </Trajectories> line. Columns are matched to trajectory variables by name, ignoring case.
	 */
	public void run()
	{
		try
		{
			// The first line read is the header. Each column maps to a trajectory variable or is
			// kept by its name.
			String line = reader.readLine();
			List columns = new ArrayList();
			StringTokenizer st = new StringTokenizer( line, "\t" );
			while (st.hasMoreTokens())
			{
				String name = st.nextToken().trim();
				Variable var = null;
				Iterator v = Trajectory.getTrajectoryVariables().iterator();
				while (v.hasNext())
				{
					Variable curVar = (Variable)v.next();
					// If two variables match a name ignoring case, the last one wins.
					if (curVar.label.equalsIgnoreCase( name ))
						var = curVar;
				}
				if (var != null)
					columns.add( var );
				else
				{
					columns.add( name );
					// The filename column is not inert. Other unknown columns are kept so that
					// saveString() can write them back.
					if (!name.equalsIgnoreCase( "filename" ))
						inertColumns.add( name );
				}
			}

			// Stops at a line starting "</trajectories>" in any case, even with leading spaces.
			while ((line = reader.readLine()) != null && !line.trim().toLowerCase().startsWith( "</trajectories>" ))
			{
				if (line.trim().length() == 0)
					continue;
				String[] values = line.split( "\t" );
				String filename = null;
				VariableMap vars = Trajectory.getEmptyVariables();
				List inert = new ArrayList();
				for (int c = 0; c < columns.size(); c++)
				{
					// split drops trailing empty strings, so "a\tb\t\t" gives two values, and the
					// missing cells read as empty.
					String value = c < values.length ? values[c].trim() : "";
					Object column = columns.get( c );
					if (column instanceof Variable)
					{
						Variable var = (Variable)column;
						// An empty cell leaves the variable out of vars, which makes it missing
						// for this trajectory.
						if (value.length() > 0)
						{
							Comparable varValue = var.valueOf( value );
							// addValue validates first, and a value the variable rejects throws
							// out of run().
							var.addValue( varValue );
							vars.put( var, varValue );
						}
					}
					else if (((String)column).equalsIgnoreCase( "filename" ))
						filename = value;
					else
						inert.add( value );
				}
				// With no filename column, filename stays null.
				Trajectory trajectory = new Trajectory( trajFolderName, filename, vars, inert );
				trajectory.parseString();
				add( trajectory );
				// maxDuration is only ever raised here, so it covers every set read so far.
				Trajectory.maxDuration = Math.max( Trajectory.maxDuration, trajectory.duration );
			}

			// Values are fixed only after every row is read, so any value from this file is
			// accepted. Later ones outside it are rejected.
			Iterator v = Trajectory.getTrajectoryVariables().iterator();
			while (v.hasNext())
				((Variable)v.next()).fixValues();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			QuadeDor_2.quitDueToError( ex.getMessage() );
		}
	}

	public String toString()
	{
		return groupName;
	}

	/**
	 * A group is one named set: two groups with the same members are still two groups.
	 */
	public boolean equals( Object other )
	{
		return this == other;
	}

	public int hashCode()
	{
		// Must agree with the identity equals above, so that groups work as hash keys.
		return System.identityHashCode( this );
	}

	/**
	 * The Group line that GroupsWindow.init reads back.
	 */
	public String definitionString()
	{
		StringBuffer output = new StringBuffer( "Group\t" + groupName );
		// Sorted by file name, so the output is the same on every save.
		Iterator i = getSorted().iterator();
		while (i.hasNext())
			output.append( "\t" + ((Trajectory)i.next()).filename );
		return output.append( "\n" ).toString();
	}

	/**
	 * The header and trajectory lines, as run() reads them.
	 */
	public String saveString()
	{
		List variables = Trajectory.getTrajectoryVariables();
		// The header order (filename, variables, inert columns) is the order each row below
		// follows, so run() maps the columns back.
		StringBuffer output = new StringBuffer( "filename" );
		Iterator i = variables.iterator();
		while (i.hasNext())
			output.append( "\t" + ((Variable)i.next()).label );
		i = inertColumns.iterator();
		while (i.hasNext())
			output.append( "\t" + i.next() );
		output.append( "\n" );

		i = getSorted().iterator();
		while (i.hasNext())
		{
			Trajectory trajectory = (Trajectory)i.next();
			output.append( trajectory.filename );
			Iterator v = variables.iterator();
			while (v.hasNext())
			{
				Comparable value = trajectory.getValue( (Variable)v.next() );
				// A null value is written as the missing-value marker, and valueOf turns it back
				// into null when missing values are allowed.
				output.append( "\t" + (value == null ? GridWindow.missingValue : value.toString()) );
			}
			v = trajectory.inertValues.iterator();
			while (v.hasNext())
				output.append( "\t" + v.next() );
			output.append( "\n" );
		}
		return output.toString();
	}

	/**
	 * Writes each trajectory file into the folder, making the folder when it is missing.
	 */
	public void save( String folderName )
	{
		new File( folderName ).mkdirs();
		Iterator i = iterator();
		while (i.hasNext())
			((Trajectory)i.next()).save( folderName );
	}

	/**
	 * The file names, sorted and joined by ", ".
	 */
	public String getTitle()
	{
		StringBuffer title = new StringBuffer();
		Iterator i = getSorted().iterator();
		while (i.hasNext())
		{
			title.append( ((Trajectory)i.next()).filename );
			if (i.hasNext())
				title.append( ", " );
		}
		return title.toString();
	}

	/**
	 * Null when no trajectory has that file name.
	 */
	public Trajectory getTrajectory( String name )
	{
		Iterator i = iterator();
		while (i.hasNext())
		{
			Trajectory trajectory = (Trajectory)i.next();
			if (trajectory.filename.equals( name ))
				return trajectory;
		}
		return null;
	}

	public List getSorted()
	{
		List sorted = new ArrayList( this );
		Collections.sort( sorted, new TSort() );
		return sorted;
	}

	public void updateNodes()
	{
		Iterator i = iterator();
		while (i.hasNext())
			((Trajectory)i.next()).updateNodes();
	}

	public void updateNodePositions()
	{
		Iterator i = iterator();
		while (i.hasNext())
			((Trajectory)i.next()).updateNodePositions();
	}

	public void randomizeNodes( CellSet cells )
	{
		Iterator i = iterator();
		while (i.hasNext())
			((Trajectory)i.next()).randomizeNodes( cells );
	}

	public void colourNodes( Colour c, CellSet cells, int minTime, int maxTime )
	{
		Iterator i = iterator();
		while (i.hasNext())
			((Trajectory)i.next()).colourNodes( c, cells, minTime, maxTime );
	}

	/**
	 * Measures every trajectory, then sets this set's means. A trajectory's negative (unknown)
	 * value is left out of a mean.
	 */
	public void takeMeasures( Variable xVar, Variable yVar, CellSet region, int minTime, int maxTime )
	{
		double[][] values = new double[size()][];
		Set rangeCells = new HashSet();
		int t = 0;
		Iterator i = iterator();
		while (i.hasNext())
		{
			Trajectory tr = (Trajectory)i.next();
			tr.takeMeasures( xVar, yVar, region, minTime, maxTime );
			// The order of these 24 entries must match the m[] indices assigned below.
			values[t++] = new double[] { tr.gridDuration, tr.missingDuration, tr.missingEvents, tr.numEvents,
				tr.numVisits, tr.cellRange, tr.dispersion, tr.durEntropy, tr.visitEntropy, tr.durPerEvent,
				tr.durPerVisit, tr.durPerCell, tr.regionDuration, tr.regionEvents, tr.regionVisits,
				tr.regionRange, tr.regionDispersion, tr.regionDurPerEvent, tr.regionDurPerVisit,
				tr.regionDurPerCell, tr.regionFirstEntry, tr.regionLastExit, tr.regionReturnTime,
				tr.regionReturnVisits };
			for (int x = 0; x < tr.cellDurations.length; x++)
				for (int y = 0; y < tr.cellDurations[x].length; y++)
					if (tr.cellDurations[x][y] > Trajectory.minCellDuration)
						rangeCells.add( GridWindow.cells[x][y] );
		}
		// 24 is the length of each row built above.
		double[] m = means( values, 24 );
		duration = m[0]; missingDuration = m[1]; missingEvents = m[2]; numEvents = m[3];
		numVisits = m[4]; meanRange = m[5]; dispersion = m[6]; durEntropy = m[7]; visitEntropy = m[8];
		durPerEvent = m[9]; durPerVisit = m[10]; durPerCell = m[11]; regionDuration = m[12];
		regionEvents = m[13]; regionVisits = m[14]; regionMeanRange = m[15]; regionDispersion = m[16];
		regionDurPerEvent = m[17]; regionDurPerVisit = m[18]; regionDurPerCell = m[19];
		regionFirstEntry = m[20]; regionLastExit = m[21]; regionReturnTime = m[22]; regionReturnVisits = m[23];

		// regionSize counts the region's cells whether or not any trajectory visited them.
		regionSize = region.size();
		// overallRange must be read before retainAll shrinks the set. Visited {a,b,c} with region
		// {b,c,d} gives overallRange 3 and regionOverallRange 2.
		overallRange = rangeCells.size();
		rangeCells.retainAll( region );
		regionOverallRange = rangeCells.size();
	}

	public void takeTransitionMeasures( Variable xVar, Variable yVar, CellSet dep, CellSet dest,
		int minTime, int maxTime )
	{
		double[][] values = new double[size()][];
		int t = 0;
		Iterator i = iterator();
		while (i.hasNext())
		{
			Trajectory tr = (Trajectory)i.next();
			tr.takeTransitionMeasures( xVar, yVar, dep, dest, minTime, maxTime );
			values[t++] = new double[] { tr.TP, tr.TE };
		}
		double[] m = means( values, 2 );
		TP = m[0];
		TE = m[1];
	}

	/**
	 * The mean of each column over the rows, leaving out negative and undefined values; -1 for a
	 * column with no such value.
	 */
	static double[] means( double[][] values, int columns )
	{
		double[] m = new double[columns];
		for (int c = 0; c < columns; c++)
		{
			double sum = 0;
			int count = 0;
			for (int r = 0; r < values.length; r++)
			{
				// NaN fails this test, so it is left out along with negatives.
				if (values[r][c] >= 0)
				{
					sum += values[r][c];
					count++;
				}
			}
			// Values 4, -1 and 2 give (4+2)/2 = 3. An empty set or an all-negative column gives
			// -1.
			m[c] = count > 0 ? sum / count : -1;
		}
		return m;
	}
}
