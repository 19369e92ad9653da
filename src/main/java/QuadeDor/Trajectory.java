package QuadeDor;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 	A trajectory represents the recording of all of an agent's data from one trial of an experiment.
 	The trajectory is a list of DyadEvent objects, each containing the values of the agent's state
 	variables at the time in the trial when that change in their state occurred.
*/

public class Trajectory extends LinkedList implements HasVariables
{		
	// path and filename identify the folder and trajectory file containing this agent's data.
	String path;
	String filename;
	
	/**
	 * Holds the raw file text between construction and parseString.
	 */
	StringWriter stringWriter;
	boolean stringWritten = false;

	static NumberFormat nf = NumberFormat.getInstance();

	// This list stores all the trajectory variables in the order of their addition.
	static List trajVars = new ArrayList();
	
	// This map stores all trajectory variables by label in a fast searchable format.
	// Trajectory variables are variables representing properties that differ between agents.
	static Map trajectoryVariables = new HashMap();
	
	// If this flag is true, new variables may not be added to the Trajectory class.
	// This flag is set by the fixVariables method.
	static boolean variablesFixed = false;
	
	// A Map containing values of each variable for this agent.
	VariableMap variables;
	
	// Basic parameters for the trajectory.
	List columnLabels = new ArrayList();
	List inertValues;
	static double maxDuration;
	/**
	 * Starts at MAX_VALUE so the first qualifying gap replaces it; shared by all trajectories.
	 */
	static double minDuration = Double.MAX_VALUE;

	// Parameters for return measures and minimum event and cell durations.
	static int minReturns = 2;
	static double maxReturnTime = 10;
	static int maxReturnVisits = 6;	
	static double minEventDuration = 0.0;
	static double minCellDuration = 0.0;
	
	// Limits for scanning ahead from each visit.
	static int maxVisitLag = 5;
	static int maxTimeLag = 15;
	
	// Bin size parameters for transition measures.
	static int transBinSize = 3;
	static int transNumBins = 4;
	static boolean onsetRelativeTrans = false;
	
	// Node drawing settings: whether to draw nodes or transitions, whether to make the nodes hollow
	// or translucent, whether to mark starting nodes, whether to draw arrows, whether to extend
	// lines across missing data, and the arrow size.
	static boolean drawNodes = false;
	static boolean hollowNodes = false;
	static boolean translucentNodes = true;
	static boolean markStartNode = true;
	static boolean drawTransitions = false;
	static boolean drawArrows = false;
	static boolean drawMissing = true;
	static int arrowSize = 10;

	// Stroke settings and patterns for drawing nodes and their transitions.
	static float dashArray[] = { 5.0f, 5.0f };
	static BasicStroke outlineStroke = new BasicStroke(QuadeDor_2.macPlatform ? 1.0f : 2.0f);
	static BasicStroke solidStroke = new BasicStroke();
	/**
	 * Same width, cap, join and miter limit as solidStroke, with 5-unit dashes and 5-unit gaps;
	 * used for lines that bridge missing data.
	 */
	static BasicStroke dashStroke = new BasicStroke(

	solidStroke.getLineWidth(), solidStroke.getEndCap(), solidStroke.getLineJoin(),
			solidStroke.getMiterLimit(), dashArray, 0.0f);
	
	// Parameters used for the most recent measurement, to detect when remeasuring is needed.
	private CellSet measuredRegion = null;
	/**
	 * These start as null or zero, so the first takeMeasures call always rebuilds every measure.
	 */
	private Variable measuredXVar = null;
	private Variable measuredYVar = null;
	private int measuredMinReturns;
	private double measuredMaxReturnTime;
	private int measuredMaxReturnVisits;
	private double measuredMinEventDuration;
	private double measuredMinCellDuration;
	private double measuredMinTime;
	private double measuredMaxTime;
			
	// Descriptive measures for the full trajectory.
	double duration, trimmedDuration, gridDuration, fullDuration, missingDuration;
	double onset, offset, trimmedOnset, trimmedOffset;
	int cellRange, numVisits, numEvents, missingEvents;
	double durPerCell, durPerEvent, durPerVisit, dispersion;
	double minDur;
	
	// Descriptive measures for the region of interest.
	double regionDuration;
	int regionEvents;
	int regionVisits;
	int regionRange;
	int regionTimeReturns;
	int regionVisitReturns;
	double regionReturnTimeTotal, regionReturnTime;
	int regionReturnVisitsTotal;
	double regionReturnVisits;
	double regionDurPerCell, regionDurPerEvent, regionDurPerVisit, regionFirstEntry, regionLastExit;
	double regionDispersion;
	
	// Descriptive measures for each cell of the GridWindow.
	int[][] cellNumEvents;
	int[][] cellNumVisits;
	double[][] cellDurations;
	double[][] cellReturnTimeTotals, cellReturnTimes;
	int[][] cellReturnVisitTotals;
	double[][] cellReturnVisits;
	int[][] cellTimeReturns;
	int[][] cellVisitReturns;
	double[][] cellDurPerEvent, cellDurPerVisit, cellFirstEntry, cellLastExit;
	
	// Entropy measures for how spread out the trajectory was over the grid.
	double durEntropy;
	double visitEntropy;
	double transEntropy;
	
	// Transition measures between a departure cell set and a destination cell set.
	double[][][] transProp;
	double TP;
	double TE;
	
	/**
		Reads a trajectory file into memory. parseString must be called afterwards to parse
		its contents into events.
		@param pa A String object giving the file path containing the trajectory file.
		@param fn A String object naming the trajectory file to read.
		@param vars The values of the trajectory variables for this agent.
		@param iv The inert values for this agent.
 	*/
	public Trajectory(String pa, String fn, VariableMap vars, List iv) throws IOException
	{
		variables = vars;
		filename = fn;
		path = pa;
		inertValues = iv;
		
		System.out.println("Opening " + path + filename + "...");
		// path and filename are joined directly, so path must end with a separator. FileReader
		// decodes with the platform default charset.
		FileReader fileReader = new FileReader(path + filename);
		if ( fileReader == null )
			throw new IOException("Unable to open " + path + filename);
			
		stringWriter = new StringWriter(8192);

		// Copies the whole file into memory in 8192-character chunks; read returns -1 only at end
		// of file.
		char[] cbuf = new char[8192];
		try
		{
			int numRead = fileReader.read(cbuf);
			while ( numRead != -1 )
			{
				stringWriter.write(cbuf, 0, numRead);
				numRead = fileReader.read(cbuf);
			}
		}
		finally
		{
			fileReader.close();
		}
			
		// The flag is set under the same monitor that parseString waits on.
		synchronized ( stringWriter )
		{
			stringWritten = true;
			stringWriter.notifyAll();
		}
	}

	/**
	 * Parses the text read by the constructor into DyadEvents, storing each onset relative to the
	 * first event's onset. A format error ends in QuadeDor_2.quitDueToError rather than an
	 * exception thrown to the caller.
	 */
	public void parseString()
	{
		synchronized ( stringWriter )
		{
			// Waits on the stringWriter monitor until the constructor has set stringWritten and
			// notified.
			while ( stringWritten == false )
			{
				try{ stringWriter.wait(); } catch(InterruptedException ie) {}
			}
		}
		
		try
		{
			if ( stringWritten == false )
				throw new IOException("Timed out waiting for trajectory file " + filename + " to be read.");
	
			BufferedReader br = new BufferedReader(new StringReader(stringWriter.toString()));
			if ( br == null )
					throw new IOException("Trajectory file " + filename + "was not read.");
				
			// Get the first line.
			String line = br.readLine();
			if ( line == null )
				throw new IOException(filename + " empty.");
						
			// Skip down to the first non-empty line.
			StringTokenizer st;
			
			while ( true )
			{
				st = new StringTokenizer(line, "\t");
				
				if ( st.hasMoreTokens() )
					break;
							
				line = br.readLine();
				if ( line == null )
					throw new IOException(filename + " empty.");
					
			}

			// Store column labels. First, all state variable names are added to a set of names that are missing.
			// Any column labels that match those names are removed from the set of missing names; at the
			// end, if any names remain in the set, throw an exception because of the missing state variables.
			Set stateVariables = new HashSet(DyadEvent.getStateVariables());
			while ( st.hasMoreTokens() )			
			{
				// Labels are trimmed and lower-cased, so header matching ignores case.
				String columnLabel = st.nextToken().trim().toLowerCase();
				columnLabels.add(columnLabel);
				if ( DyadEvent.isVariable(columnLabel) )
					stateVariables.remove(DyadEvent.getVariable(columnLabel));
			}

			if ( !columnLabels.contains("onset") )
				throw new IOException("No \"Onset\" column found in file " + filename);

			if ( stateVariables.size() > 0 )
				throw new IOException("Missing state variables: " + stateVariables.toString() + " in file " + filename);
			
			// Now read through each line of the file.
			
			boolean readFinalOffset = false;
			double prevOnset = 0.0;
			
			while ( ((line = br.readLine()) != null) )
			{
				// Skip past any blank lines.

				st = new StringTokenizer(line, "\t");

				if ( st.hasMoreTokens() == false )
					continue;

				// Slots for state variables whose cells are empty stay null.
				Comparable[] state = new Comparable[DyadEvent.numVariables()];
				// This list shadows the inertValues field and gathers this line's unrecognised
				// columns in column order.
				List inertValues = new ArrayList();

				boolean atLeastOneValue = false;

				String onsetString = null;

				double eventOnset = 0.0;
				
				Colour nodeColour = null;
				double[] nodePosition = null;

				for ( Iterator i = columnLabels.iterator(); i.hasNext(); )
				{
					String curLabel = (String)i.next();

					// Loop through the line's tokens and store all values.

					if ( st.hasMoreTokens() )
					{
						Variable curVariable;
						
						if ( DyadEvent.isVariable(curLabel) )
							curVariable = DyadEvent.getVariable(curLabel);
						else
							curVariable = null;
						
						String valueString = st.nextToken().trim();

						if ( curVariable != null )
						{
							if ( !valueString.equals("") )
							{
								atLeastOneValue = true;
								Comparable variableValue = curVariable.valueOf(valueString);
								curVariable.addValue(variableValue);
								state[DyadEvent.getVariableIndex(curVariable)] = variableValue;
							}
						}
						else if ( curLabel.equals("onset") )
						{
							onsetString = valueString;
							
							try {
								eventOnset = parseOnset(onsetString);
							} catch (ParseException ex) {		
								System.out.println("Onset value not a properly formatted number in file "
									+ filename);
								ex.printStackTrace();
								QuadeDor_2.quitDueToError("Onset value not a properly formatted number in file "
									+ filename);
							}
						}
						else if ( curLabel.equals("colour") || curLabel.equals("color") )
						{
							if ( !valueString.equals("") )
							{
								atLeastOneValue = true;
								nodeColour = Colour.getColour(Integer.parseInt(valueString), false);
							}
						}
						else if ( curLabel.endsWith(" pos") )
						{
							// Strips the four characters of " pos", so "x pos" sets the position
							// component of variable "x". Components not given in the file keep the
							// values from getRandomPosition.
							String posVarName = curLabel.substring(0, curLabel.length() - 4);
							
							if ( DyadEvent.isVariable(posVarName) )
							{
								Variable posVariable = DyadEvent.getVariable(posVarName);
								
								if ( !valueString.equals("") )
								{
									atLeastOneValue = true;
									if ( nodePosition == null )
										nodePosition = DyadEvent.getRandomPosition();
									nodePosition[DyadEvent.getVariableIndex(posVariable)] = Double.parseDouble(valueString);
								}
							}						
						}
						else
							inertValues.add(valueString);
					}
					else
					{
						// A line holding only an onset marks the final offset; any other short line is an error.
						if ( onsetString == null || atLeastOneValue )
							throw new IOException("Missing value in column " + curLabel);

						// This branch runs once for each missing column and sets the same values
						// each time. The onset column must come before the first missing column,
						// or onsetString is still null and the line is rejected.
						offset = eventOnset;
						duration = offset - onset;
						readFinalOffset = true;
					}
				}

				// Update the offset of the previous event.
				if ( this.size() == 0 )
					this.onset = eventOnset;
				else
					((DyadEvent)this.getLast()).setOffset(eventOnset - onset);
				
				// Once the final offset has been read, no event is created; the step above has
				// already closed the previous event at this onset.
				if ( !readFinalOffset )
				{
					// Create the new event.
					DyadEvent de = new DyadEvent(this, eventOnset - onset, state, inertValues, nodeColour, nodePosition);

					// Add the new event to the trajectory.	
					this.add(de);
				}

				// Update the shortest event duration measure.
				if ( eventOnset > 0.0 && eventOnset != offset )
				{
					// Tracks, across all trajectories, the shortest gap between consecutive onsets
					// that exceeds minEventDuration. Lines at absolute onset 0 and the
					// final-offset line are left out. Onsets 0, 2.5 and 4 give gaps 2.5 and 1.5,
					// so minDuration becomes at most 1.5.
					double min_dur = eventOnset - prevOnset;
					if ( min_dur > minEventDuration )
						minDuration = Math.min(minDuration, min_dur);
				}

				prevOnset = eventOnset;
			}

			// A file without an onset-only last line is rejected, since its last event would have
			// no offset.
			if ( !readFinalOffset )
				throw new IOException("No final offset found in file " + filename);

			br.close();
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
			QuadeDor_2.quitDueToError(ex.getMessage());
		}
	}
	
	/**
	 * Each colon multiplies the running total by 60 before the next part is added. "1:30" gives 1,
	 * then 60, then 90; "1:02:03" gives 3723. Parts are parsed with the default-locale
	 * NumberFormat, so the decimal separator follows the locale.
	 */
	static double parseOnset(String onsetString) throws ParseException
	{
		StringTokenizer st = new StringTokenizer(onsetString, ":", true);
		
		double onset = 0.0;
		
		while ( st.hasMoreTokens() )
		{
			String curToken = st.nextToken();
			if ( curToken.equals(":") )
				onset *= 60;
			else
				onset += nf.parse(curToken).doubleValue();
		}
		
		return onset;
	}
			
	public static void fixVariables()
	{
		variablesFixed = true;
	}
	
	/**
	 * Resets the variable registry and the measurement and drawing settings to their defaults;
	 * the transition bin settings keep their values.
	 */
	public static void init()
	{
		Trajectory.trajVars = new ArrayList();
		Trajectory.trajectoryVariables = new HashMap();
		variablesFixed = false;
		maxDuration = 0.0;
		minDuration = Double.MAX_VALUE;
		minReturns = 2;
		maxReturnTime = 10;
		maxReturnVisits = 6;
		minEventDuration = 0.0;
		minCellDuration = 0.0;
		maxVisitLag = 5;
		maxTimeLag = 15;
		drawNodes = false;
		hollowNodes = false;
		translucentNodes = true;
		markStartNode = true;
		drawTransitions = false;
		drawArrows = false;
		drawMissing = true;
		arrowSize = 10;
	}
	
	/**
	 * Variables are keyed by label. Adding a label twice throws IllegalArgumentException, and
	 * adding after fixVariables throws UnsupportedOperationException.
	 */
	public static void addTrajectoryVariable(Variable v)
	{
		if ( !variablesFixed )
		{
			if ( !trajectoryVariables.containsKey(v.label) )
			{
				trajectoryVariables.put(v.label, v);
				Trajectory.trajVars.add(v);
			}
			else
				throw new IllegalArgumentException("Variable " + v.label + " already exists.");
		}
		else
			throw new UnsupportedOperationException("New variables can no longer be added.");
	}
	
	public static VariableMap getEmptyVariables()
	{
		return new VariableMap(Trajectory.trajectoryVariables);
	}
	
	public static Variable getVariable(String label)
	{
		// Only getVariable lower-cases the label; isVariable(String) matches it exactly.
		label = label.toLowerCase();
		if (isVariable(label))
			return (Variable)Trajectory.trajectoryVariables.get(label);
		else
			throw new IllegalArgumentException("Variable \"" + label + "\" not found.");
	}

	public static List getTrajectoryVariables()
	{
		// Returns the shared list itself, while getVariables returns a new Vector.
		return trajVars;
	}
	
	public static boolean isVariable(Variable v)
	{
		return Trajectory.trajectoryVariables.containsValue(v);
	}
	
	public static boolean isVariable(String s)
	{
		return Trajectory.trajectoryVariables.containsKey(s);
	}
	
	public static int numVariables()
	{
		return Trajectory.trajectoryVariables.size();
	}
	
	public static Vector getVariables()
	{
		return new Vector(Trajectory.trajVars);
	}
	
	public static Vector getVariableNames()
	{
		Vector names = new Vector();
		for ( Iterator i = getVariables().iterator(); i.hasNext(); )
			names.add(((Variable)i.next()).label);
		return names;
	}
	
	public Comparable getValue(Variable v)
	{
		// Throws IllegalArgumentException when this agent has no value for v.
		if (this.variables.containsKey(v))
			return (Comparable)this.variables.get(v);
		else
			throw new IllegalArgumentException("Variable \"" + v.label + "\" not found.");
	}	

	/**
		Compute descriptive statistics over the trajectory for the grid defined by xVar and yVar
		and for the given region, using only events between minTime and maxTime. Return and
		entropy measures are kept track of independently for each cell, as well as cumulatively.
		Measures are only recomputed when the inputs or parameters have changed since the last call.
	*/	

	public void takeMeasures(Variable xVar, Variable yVar, CellSet region,
		int minTime, int maxTime)
	{
		// Changing the grid variables or the time window rebuilds every measure. A new region
		// rebuilds the region measures and region returns, and new return parameters rebuild the
		// return measures.
		boolean updateRegionMeasures = false;
		
		// Regional measures may need to be updated if a new region definition is provided.
		
		if ( region.equals(this.measuredRegion) == false )
		{	
			updateRegionMeasures = true;
			this.measuredRegion = new CellSet(region);
		}
		
		boolean updateReturnMeasures = false;
	
		// Return measures may need to be updated if parameters have changed.
		
		if ( minReturns != this.measuredMinReturns || maxReturnTime != this.measuredMaxReturnTime
			|| maxReturnVisits != this.measuredMaxReturnVisits )
		{
			updateReturnMeasures = true;
			this.measuredMinReturns = minReturns;
			this.measuredMaxReturnTime= maxReturnTime;
			this.measuredMaxReturnVisits = maxReturnVisits;
		}

		boolean updateGridMeasures = false;
		
		// Grid measures may need to be updated if the grid variables have changed.
		
		if ( xVar.equals(this.measuredXVar) == false || yVar.equals(this.measuredYVar) == false )
		{
			updateGridMeasures = true;			
			updateRegionMeasures = true;
			updateReturnMeasures = true;
			this.measuredXVar = xVar;
			this.measuredYVar = yVar;
		}
		
		// If the time or minimum duration parameters have changed, the trajectory must be recut.

		if ( minTime != this.measuredMinTime || maxTime != this.measuredMaxTime
			|| Trajectory.minEventDuration != this.measuredMinEventDuration
			|| Trajectory.minCellDuration != this.measuredMinCellDuration )
		{
			updateGridMeasures = true;
			updateRegionMeasures = true;
			updateReturnMeasures = true;
			this.measuredMinTime = minTime;
			this.measuredMaxTime = maxTime;
			this.measuredMinEventDuration = Trajectory.minEventDuration;
			this.measuredMinCellDuration = Trajectory.minCellDuration;
		}
		
		// If nothing has changed, the trajectory does not need to be remeasured.
		
		if ( updateRegionMeasures == false && updateGridMeasures == false && updateReturnMeasures == false )
			return;
		
		// Measures need to record the number of visits to each cell, as well as the time spent in
		// each cell. If a trajectory is to be cut from the front and back, there are three possibilities
		// with respect to the currently measured event. Either the event is cut entirely, i.e.
		// (event.offset <= cutStart || event.onset >= cutEnd); the event is cut only on one end, i.e.
		// either (event.offset <= cutEnd) or (event.onset >= cutStart); or the event is cut on neither
		// end. All three conditions require different handling.
		
		int numX = xVar.numValues();
		int numY = yVar.numValues();
		
		int numCells = numX * numY;
		
		// minTime and maxTime are relative to the trajectory onset, while trimmedOnset and
		// trimmedOffset are absolute. Onset 100, minTime 10, maxTime 60 and duration 45 give 110,
		// 145 and a trimmed duration of 35.
		trimmedOnset = onset + Math.max(minTime, 0);
		trimmedOffset = onset + Math.min(maxTime, duration);
		trimmedDuration = trimmedOffset - trimmedOnset;

		if ( updateGridMeasures )
		{
			this.gridDuration = 0; this.fullDuration = 0; this.missingDuration = 0;
			this.missingEvents = 0;
			this.cellRange = 0; this.numVisits = 0; this.numEvents = 0;
			this.durPerEvent = 0; this.durPerVisit = 0; this.durPerCell = 0; this.dispersion = 0.0;
			this.durEntropy = 0; this.visitEntropy = 0; this.transEntropy = 0;
		}
		
		if ( updateRegionMeasures )
		{
			this.regionRange = 0; this.regionDurPerEvent = 0; this.regionDurPerVisit = 0; this.regionDurPerCell = 0;
			this.regionDispersion = 0.0;
		}
		
		DyadEvent prevEvent = null, curEvent = null, previousRegionVisit = null, previousCellVisit = null;
		
		// -1 means the region has not been entered yet; it is only incremented once it is 0 or
		// more.
		int regionVisitsSince = -1;
		
		// Variables to keep track of the coordinates of the last non-cut event.

		int curX = -1;
		int curY = -1;
		
		if ( updateRegionMeasures || updateReturnMeasures )
		{
			this.regionDuration = 0; this.regionEvents = 0; this.regionVisits = 0;
			this.regionTimeReturns = 0; this.regionVisitReturns = 0;
			this.regionReturnTimeTotal = 0.0; this.regionReturnTime = -1;
			this.regionReturnVisitsTotal = 0; this.regionReturnVisits = -1;
			this.regionFirstEntry = this.trimmedDuration; this.regionLastExit = 0;
		}
		
		if ( updateGridMeasures )
		{
			this.cellNumEvents = new int[numX][numY];
			this.cellNumVisits = new int[numX][numY];
			this.cellDurations = new double[numX][numY];
			
			this.cellDurPerEvent = new double[numX][numY];
			this.cellDurPerVisit = new double[numX][numY];
		}
		
		DyadEvent[][] prevVisit = new DyadEvent[numX][numY];
		
		previousCellVisit = null;
		
		int[][] cellVisitsSince = new int[numX][numY];
		
		if ( updateReturnMeasures )
		{	
			this.cellReturnTimeTotals = new double[numX][numY];
			this.cellReturnTimes = new double[numX][numY];

			this.cellReturnVisitTotals = new int[numX][numY];
			this.cellReturnVisits = new double[numX][numY];
			
			this.cellTimeReturns = new int[numX][numY];
			this.cellVisitReturns = new int[numX][numY];
		
			this.cellFirstEntry = new double[numX][numY];
			this.cellLastExit = new double[numX][numY];
		}
		
		curEvent = null;
		prevEvent = null;
		curX = -1; curY = -1;
		minDur = Double.MAX_VALUE;
		
		for ( ListIterator i = this.listIterator(); i.hasNext(); )
		{
			curEvent = (DyadEvent)i.next();
						
			// Events wholly outside the window are skipped; events straddling an edge are clipped
			// below.
			if ( curEvent.onset >= maxTime || curEvent.offset <= minTime )
				continue;

			curX = curEvent.getValueIndex(xVar);
			curY = curEvent.getValueIndex(yVar);
			
			double trimmedEventOnset = Math.max(minTime, curEvent.onset);
			double trimmedEventOffset = Math.min(maxTime, curEvent.offset);
			double trimmedEventDuration = trimmedEventOffset - trimmedEventOnset;
						
			if ( updateGridMeasures )
				this.fullDuration += trimmedEventDuration;
					
			// Events without a grid coordinate count only toward the full and missing totals. They
			// never become prevEvent, so the events on either side of them are treated as
			// consecutive.
			if ( curX == -1 || curY == -1 )
			{
				if ( updateGridMeasures )
				{
					this.missingDuration += trimmedEventDuration;
					this.missingEvents++;
					continue;
				}
				else
					continue;
			}			
			
			// minDur is updated before the minEventDuration filter, so it includes events that are
			// then dropped. The filter uses the untrimmed duration.
			minDur = Math.min(minDur, curEvent.duration());
			if ( curEvent.duration() < Trajectory.minEventDuration )
				continue;
			
			if ( updateGridMeasures )
			{
				this.gridDuration += trimmedEventDuration;
				this.numEvents++;
				this.cellNumEvents[curX][curY]++;
				this.cellDurations[curX][curY] += trimmedEventDuration;
			}

			if ( updateReturnMeasures )
			{
				previousCellVisit = prevVisit[curX][curY];
				if ( previousCellVisit == null )
					this.cellFirstEntry[curX][curY] = trimmedEventOnset;
				else
				{
					// cellVisitsSince here still holds the number of visits to other cells since
					// this cell was last entered, because the counter for the current visit is
					// reset only further down. A later event in the same visit sees 0, and a
					// return after a single intervening visit sees 1; neither adds to the totals.
					// For visits A, B, C, A the second A sees 2, so it adds min(1,
					// maxReturnVisits) visits and the gap since the previous A's offset, capped at
					// maxReturnTime.
					if ( cellVisitsSince[curX][curY] - 1 > 0)
					{
						this.cellReturnVisitTotals[curX][curY] = this.cellReturnVisitTotals[curX][curY] + Math.min(cellVisitsSince[curX][curY] - 1, maxReturnVisits);
						this.cellReturnTimeTotals[curX][curY] = this.cellReturnTimeTotals[curX][curY] + Math.min(curEvent.onset - previousCellVisit.offset, maxReturnTime);
					}
					
				}
				this.cellLastExit[curX][curY] = trimmedEventOffset;
			}
						
			// Add to region measures if this event lies within the region, and set the region
			// entry and exit times. If this is a new visit to the region, handle return counting
			// measures.
			
			if ( ( updateRegionMeasures || updateReturnMeasures ) && region.contains(curEvent.getCell()) )
			{
				this.regionEvents++;
				this.regionDuration += trimmedEventDuration;
	
				if ( prevEvent == null || region.contains(prevEvent.getCell()) == false )
				{
					this.regionVisits++;
					if ( previousRegionVisit == null )
						this.regionFirstEntry = trimmedEventOnset;
					else
					{
						// regionVisitsSince is the number of cell visits outside the region since
						// the region was last entered. It is read here before being reset below.
						// With region {A} and visits A, B, C, A it is 2 at the second A, so min(2,
						// maxReturnVisits) is added.
						this.regionReturnVisitsTotal += Math.min(regionVisitsSince, maxReturnVisits);
						this.regionReturnTimeTotal += Math.min(curEvent.onset - previousRegionVisit.offset, maxReturnTime);
					}
				}
					
				previousRegionVisit = curEvent;
				this.regionLastExit = trimmedEventOffset;
			}			
			
			// If the current event comes from a different cell than the previous one, increment
			// the visit count and start tracking a new visit. The first event of the trajectory
			// will always initiate a visit; successive events within the same cell will not, since
			// they are essentially just continuations of the previous event.
			
			if ( prevEvent == null || curEvent.getCell() != prevEvent.getCell() )
			{
				
				if ( updateGridMeasures )
				{
					this.cellNumVisits[curX][curY]++;
					this.numVisits++;

					// Scan forward from the current event, counting later visits and elapsed time
					// up to the lag limits.
					
					double startTime = curEvent.offset;
					DyadEvent prevLagEvent = curEvent;
					
					ListIterator j = this.listIterator(i.nextIndex());
					
					int timeCount = 0;
					int visitCount = 0;
					while ( j.hasNext() && timeCount < maxTimeLag && visitCount < maxVisitLag )
					{
						DyadEvent lagEvent = (DyadEvent)j.next();
						
						int lagX = lagEvent.getValueIndex(xVar);
						int lagY = lagEvent.getValueIndex(yVar);
						
						if ( lagX == -1 || lagY == -1 )
							continue;
						
						if ( lagEvent.getCell() != prevLagEvent.getCell() )
							visitCount++;
						
						while ( timeCount < lagEvent.offset - startTime && timeCount < maxTimeLag )
						{
							timeCount++;
						}

						prevLagEvent = lagEvent;
					}

				}
				
				if ( updateReturnMeasures )
				{
					// Starting a visit resets this cell's counter to 0 and adds one to every other
					// cell's counter.
					for ( int x = 0; x < numX; x++ )
					{
						for ( int y = 0; y < numY; y++ )
						{
							if ( x == curX && y == curY )
								cellVisitsSince[x][y] = 0;
							else
							{
								if ( cellVisitsSince[x][y] >= 0 )
									cellVisitsSince[x][y]++;
							}
						}
					}
				}
							
				// If this visit started a new region visit, update the region visits since measure.
				
				if ( updateRegionMeasures || updateReturnMeasures )
				{
					if ( region.contains(curEvent.getCell()) )
					{
						regionVisitsSince = 0;
					}
					else
					{
						if ( regionVisitsSince >= 0 )
							regionVisitsSince++;
					}
				}
					
			}				
					
			prevEvent = curEvent;
			prevVisit[curX][curY] = curEvent;
		}
		
		// Add final measures for return times and return visits. If the desired
		// number of returns could not be made, set the return measure to -1 to
		// indicate an unknown result.
		
		if ( updateRegionMeasures || updateReturnMeasures )
		{
			if ( this.regionVisits > 0 )
			{
				this.regionTimeReturns = this.regionVisits - 1;
				this.regionReturnTime = this.regionTimeReturns > 0 ? this.regionReturnTimeTotal / this.regionTimeReturns : 0;
					
				// The time from the last region event to the end of the measured window is an
				// unfinished absence. With no completed return, it counts as one return only if it
				// already reaches maxReturnTime. Otherwise it is added, capped, only when it is
				// longer than the current mean. With maxReturnTime 10, returns of 4 and 6 and a
				// final absence of 12 give (4 + 6 + 10) / 3 = 6.67.
				double finalOutTime = Math.min(this.duration, maxTime) - previousRegionVisit.offset;
				if ( regionTimeReturns == 0 && finalOutTime >= maxReturnTime )
				{
					regionReturnTimeTotal = maxReturnTime;
					regionTimeReturns = 1;
					regionReturnTime = maxReturnTime;
				}
				else if ( finalOutTime > regionReturnTime )
				{
					regionReturnTimeTotal += Math.min(finalOutTime, maxReturnTime);
					regionTimeReturns++;
					regionReturnTime = regionReturnTimeTotal / regionTimeReturns;
				}
				// With fewer than minReturns returns the mean is set to -1, meaning unknown.
				if ( regionTimeReturns < minReturns )
					regionReturnTime = -1;
					
				this.regionVisitReturns = this.regionVisits - 1;
				this.regionReturnVisits = this.regionVisitReturns > 0 ? (double)this.regionReturnVisitsTotal / this.regionVisitReturns : 0;
				// The same rule applies to visit counts. Here the unfinished count is compared
				// against the mean number of return visits.
				int finalOutVisits = regionVisitsSince;
				if ( regionVisitReturns == 0 && finalOutVisits >= maxReturnVisits )
				{
					regionReturnVisitsTotal = maxReturnVisits;
					regionVisitReturns = 1;
					regionReturnVisits = maxReturnVisits;
				}
				else if ( finalOutVisits > regionReturnVisits )
				{
					regionReturnVisitsTotal += Math.min(finalOutVisits, maxReturnVisits);
					regionVisitReturns++;
					regionReturnVisits = (double)regionReturnVisitsTotal / regionVisitReturns;
				}
				if ( regionVisitReturns < minReturns )
					regionReturnVisits = -1;
			}
			else
			{
				this.regionReturnTimeTotal = -1; this.regionReturnTime = -1;
				this.regionReturnVisitsTotal = -1; this.regionReturnVisits = -1;
			}
		}

		// updateGridMeasures always sets both other flags, so the per-cell grid statistics here
		// are rebuilt whenever the grid is.
		if ( updateRegionMeasures || updateReturnMeasures ) {
			for ( int x = 0; x < numX; x++ )
			{
				for ( int y = 0; y < numY; y++ )
				{
					if ( updateGridMeasures )
					{
						this.cellDurPerEvent[x][y] = this.cellNumEvents[x][y] > 0 ? this.cellDurations[x][y] / this.cellNumEvents[x][y] : -1;
						this.cellDurPerVisit[x][y] = this.cellNumVisits[x][y] > 0 ? this.cellDurations[x][y] / this.cellNumVisits[x][y] : -1;
						
						double durProb = this.cellDurations[x][y] / this.gridDuration;
						this.dispersion += Math.pow(durProb, 2.0);
						// Natural-log entropy in which cells with zero probability contribute 0.
						this.durEntropy -= durProb == 0 ? 0 : durProb * Math.log(durProb);
						
						double visitProb = (double)this.cellNumVisits[x][y] / this.numVisits;
						this.visitEntropy -= visitProb == 0 ? 0 : visitProb * Math.log(visitProb);
					}
					
					if ( updateRegionMeasures && region.contains(GridWindow.cells[x][y]) )
						this.regionDispersion += Math.pow(this.cellDurations[x][y] / this.regionDuration, 2.0);
					
					if ( ( updateGridMeasures || updateRegionMeasures )
						&& this.cellDurations[x][y] > minCellDuration )
					{
						if ( updateGridMeasures )
							this.cellRange++;
				
						if ( updateRegionMeasures && region.contains(GridWindow.cells[x][y]) )
							this.regionRange++;
					}	
					
					if ( updateReturnMeasures )
					{
						this.cellTimeReturns[x][y] = this.cellNumVisits[x][y] - 1;
						if ( cellTimeReturns[x][y] >= 0 )
						{
							this.cellReturnTimes[x][y] = this.cellTimeReturns[x][y] > 0 ? this.cellReturnTimeTotals[x][y] / this.cellTimeReturns[x][y] : 0;
							
							// prevVisit[x][y] is non-null here because the cell has at least one
							// visit.
							double finalOutTime = Math.min(this.duration, maxTime) - prevVisit[x][y].offset;
							if ( cellTimeReturns[x][y] == 0 && finalOutTime >= maxReturnTime )
							{
								cellReturnTimeTotals[x][y] = maxReturnTime;
								cellTimeReturns[x][y] = 1;
								cellReturnTimes[x][y] = maxReturnTime;
							}
							else if ( finalOutTime > cellReturnTimes[x][y] )
							{
								cellReturnTimeTotals[x][y] += Math.min(finalOutTime, maxReturnTime);
								cellTimeReturns[x][y]++;
								cellReturnTimes[x][y] = cellReturnTimeTotals[x][y] / cellTimeReturns[x][y];
							}
							if ( cellTimeReturns[x][y] < minReturns )
								cellReturnTimes[x][y] = -1;
						}
						else
						{
							// A count of -1 means the cell was never visited, so its return
							// measures are unknown.
							this.cellReturnTimeTotals[x][y] = -1;
							this.cellReturnTimes[x][y] = -1;
						}
					
						this.cellVisitReturns[x][y] = this.cellNumVisits[x][y] - 1;
						if ( cellVisitReturns[x][y] >= 0 )
						{
							this.cellReturnVisits[x][y] = this.cellVisitReturns[x][y] > 0 ? (double)this.cellReturnVisitTotals[x][y] / this.cellVisitReturns[x][y] : 0;
							
							int finalOutVisits = cellVisitsSince[x][y];
							if ( cellVisitReturns[x][y] == 0 && finalOutVisits >= maxReturnVisits )
							{
								cellReturnVisitTotals[x][y] = maxReturnVisits;
								cellVisitReturns[x][y] = 1;
								cellReturnVisits[x][y] = maxReturnVisits;
							}
							else if ( finalOutVisits > cellReturnVisits[x][y] )
							{
								cellReturnVisitTotals[x][y] += Math.min(finalOutVisits, maxReturnVisits);
								cellVisitReturns[x][y]++;
								cellReturnVisits[x][y] = (double)cellReturnVisitTotals[x][y] / cellVisitReturns[x][y];
							}
							if ( cellVisitReturns[x][y] < minReturns )
								cellReturnVisits[x][y] = -1;
						}
						else
						{
							this.cellReturnVisitTotals[x][y] = -1;
							this.cellReturnVisits[x][y] = -1;
						}
					}
				}
			}
		}
		
		if ( updateGridMeasures )
		{
			// Normalizes the sum of squared duration proportions so that all time in one cell
			// gives 0 and time spread evenly gives 1. With 4 cells of equal time, (1 - 0.25) * 4 /
			// 3 = 1.
			this.dispersion = (1 - this.dispersion) * numCells / (numCells - 1.0);
			this.durPerEvent = this.numEvents > 0 ? this.gridDuration / this.numEvents : -1;
			this.durPerVisit = this.numVisits > 0 ? this.gridDuration / this.numVisits : -1;
			this.durPerCell = this.cellRange > 0 ? this.gridDuration / this.cellRange : -1;
		}
		
		if ( updateRegionMeasures )
		{
			// A region of one cell holds all its time in that cell, so its dispersion is 0.
			this.regionDispersion = region.size() > 1 ? (1 - this.regionDispersion) * region.size() / (region.size() - 1.0) : 0.0;
			this.regionDurPerEvent = this.regionEvents > 0 ? this.regionDuration / this.regionEvents : -1;
			this.regionDurPerVisit = this.regionVisits > 0 ? this.regionDuration / this.regionVisits : -1;
			this.regionDurPerCell = this.regionRange > 0 ? this.regionDuration / this.regionRange : -1;
		}
	}
	
	private double transBinTime(double time)
	{
		double temp = ( (time % this.transNumBins) > 0 ) ? this.transNumBins : 0;
		return Math.floor(time / this.transNumBins) + temp;
	}
	
	/**
	 * Each event that follows a dep event and lies outside dep counts as one transition; those in
	 * dest also count toward totalTransToDest. Events without coordinates or wholly outside the
	 * window are skipped and leave wasSource as it was.
	 */
	public void takeTransitionMeasures(Variable xVar, Variable yVar, CellSet dep, CellSet dest,
		int minTime, int maxTime)
	{

		this.TP = 0; this.TE = 0; 
		
		int totalTrans = 0;
		int totalTransToDest = 0;
		double totalOriginDur = 0.0;
		DyadEvent curEvent;
		boolean isSource = false, isDest = false, wasSource = false;								
		double transBin = GridWindow.transBin;
		
		int curX = -1; int curY = -1;			
		
		for ( Iterator i = this.iterator(); i.hasNext(); )
		{
			double transProb = 0.0;
			curEvent = (DyadEvent)i.next();
			
			isSource = dep.contains(curEvent.getCell());			
			isDest = dest.contains(curEvent.getCell());
			
			curX = curEvent.getValueIndex(xVar);
			curY = curEvent.getValueIndex(yVar);
			
			if ( curX == -1 || curY == -1 )
				continue;

			double curOnset = curEvent.onset;
			double curOffset = curEvent.offset;			
			
			if ( curOnset >= maxTime || curOffset <= minTime )
				continue;
			
				if ( isSource )
				{
					// Departure time sums dep events other than the last event, clipped at
					// minTime. A dep event running past maxTime contributes nothing and leaves
					// wasSource unchanged.
					if ( i.hasNext() )
					{
						double curDur = 0.0;
						if ( curEvent.offset > maxTime ) {
							continue;			
						} else if ( curEvent.onset < minTime ) {
							curDur = curEvent.offset - minTime;
						} else {
							curDur = curEvent.duration();
						}
						totalOriginDur += curDur;					
					}	
				}
				else if ( wasSource )
				{
					if ( isDest )
					{
						totalTrans++;
						totalTransToDest++;
					}
					else
						totalTrans++;
				}
				
				wasSource = isSource;
				
				// TE accumulates -p log p of the running proportion after every event, not just
				// once at the end.
				if ( totalTrans > 0 && totalTransToDest > 0) {
					transProb = totalTransToDest / (double)totalTrans;
					this.TE -= (transProb == 0) ? 0 : transProb * Math.log(transProb);
				}
		}
		if ( totalOriginDur > 0.0 && totalTransToDest > 0) {
			// Gives transitions to dest per transBin units of departure time: 3 transitions in 30
			// units with transBin 10 give 3 / (30 / 10) = 1.
			this.TP = totalTransToDest / (totalOriginDur / transBin);
		} else {
			this.TP = 0;
		}
	}
	
	/**
		Update the screen positions of nodes.
	*/
	
	public void updateNodes()
	{
		for ( Iterator i = this.iterator(); i.hasNext(); )
			((DyadEvent)i.next()).updateNode();
	}

	/**
		Randomize the screen positions of all nodes.
	*/
	
	public void randomizeNodes()
	{
		for ( Iterator i = this.iterator(); i.hasNext(); )
		{
			DyadEvent curEvent = (DyadEvent)i.next();
			curEvent.nodePosition = DyadEvent.getRandomPosition();
			curEvent.updatePosition();
		}
	}
	
	/**
		Randomize the screen positions of the nodes whose events lie in the given cells,
		or of all nodes if the cell set is empty.
	*/
	
	public void randomizeNodes(CellSet cells)
	{
		for ( Iterator i = this.iterator(); i.hasNext(); )
		{
			DyadEvent curEvent = (DyadEvent)i.next();
			if ( cells.isEmpty() || cells.contains(curEvent.cell) )
			{
				curEvent.nodePosition = DyadEvent.getRandomPosition();
				curEvent.updatePosition();
			}
		}
	}

	/**
		Updates the screen positions of all nodes from their stored node positions.
	*/
	
	public void updateNodePositions()
	{
		for ( Iterator i = this.iterator(); i.hasNext(); )
		{
			DyadEvent curEvent = (DyadEvent)i.next();
			curEvent.updatePosition();
		}
	}

	/**
		Draws the transitions between successive events of the trajectory onto a Graphics2D
		object. Transitions across missing data are drawn dashed if drawMissing is set.
		@param g The Graphics2D object being drawn onto.
		@param nodeLayout The layout for the nodes that are drawn.
		@param minTime The time of the trajectory to start from.
		@param maxTime The time of the trajectory to end at.
	*/

	public void drawTransitions(Graphics2D g, int nodeLayout, int minTime, int maxTime)
	{
		// The trajectory must hold at least one event; next() on an empty list throws
		// NoSuchElementException.
		Iterator i = this.iterator();
		DyadEvent nextEvent = (DyadEvent)i.next();		
		DyadEvent lastNonMissingEvent = null;
		g.setStroke(solidStroke);
		// Colour.disableEquals stays true for the whole drawing pass and is reset at the end.
		Colour.disableEquals = true;
		if ( nodeLayout == 0 )
		{
			while ( i.hasNext() )
			{
				DyadEvent curEvent = nextEvent;
				nextEvent = (DyadEvent)i.next();
				if ( curEvent.offset <= minTime || nextEvent.onset >= maxTime )
					continue;
				if ( curEvent.cell != null )
				{
					// Remembered so that the next present event can be joined to it across a run
					// of missing events.
					lastNonMissingEvent = curEvent;
					if ( nextEvent.cell != null )
					{										
						g.setColor(Colour.getColour(curEvent.nodeColour, nextEvent.nodeColour));										
						int x1 = curEvent.randomX;
						int y1 = curEvent.randomY;
						int x2 = nextEvent.randomX;
						int y2 = nextEvent.randomY;							
						g.drawLine(x1, y1, x2, y2);
						if (drawArrows)
						{
							int x_m = (x1 + x2) / 2;
							int y_m = (y1 + y2) / 2;
							// Draws a chevron at the midpoint pointing along the line. For a
							// left-to-right line atan2 is 0 and theta is 135 degrees. With
							// arrowSize 10 that gives delta1 -7 and delta2 7 (the cast truncates
							// 7.07), so the arms end at (x_m-7, y_m-7) and (x_m-7, y_m+7).
							double theta = 135.0 * Math.PI / 180 - Math.atan2(y2-y1, x2-x1);					
							int delta1 = (int)(arrowSize * Math.cos(theta));
							int delta2 = (int)(arrowSize * Math.sin(theta));							
							g.drawLine(x_m, y_m, x_m + delta1, y_m - delta2);
							g.drawLine(x_m, y_m, x_m - delta2, y_m - delta1);
						}
	
					}
				}
				else if ( drawMissing && nextEvent.cell != null && lastNonMissingEvent != null )
				{
					g.setColor(Colour.getColour(lastNonMissingEvent.nodeColour, nextEvent.nodeColour));
					g.setStroke(dashStroke);
					int x1 = lastNonMissingEvent.randomX;
					int y1 = lastNonMissingEvent.randomY;
					int x2 = nextEvent.randomX;
					int y2 = nextEvent.randomY;							
					g.drawLine(x1, y1, x2, y2);
					// Restores the solid stroke so the following transitions are not dashed.
					g.setStroke(solidStroke);
					if (drawArrows)
					{
						int x_m = (x1 + x2) / 2;
						int y_m = (y1 + y2) / 2;
						double theta = 135.0 * Math.PI / 180 - Math.atan2(y2-y1, x2-x1);					
						int delta1 = (int)(arrowSize * Math.cos(theta));
						int delta2 = (int)(arrowSize * Math.sin(theta));							
						g.drawLine(x_m, y_m, x_m + delta1, y_m - delta2);
						g.drawLine(x_m, y_m, x_m - delta2, y_m - delta1);
					}					
				}
			}
		}
		else if ( nodeLayout == 1 )
		{		
			// Same as layout 0, using the diagonal coordinates.
			while ( i.hasNext() )
			{
				DyadEvent curEvent = nextEvent;
				nextEvent = (DyadEvent)i.next();
				if ( curEvent.offset <= minTime || nextEvent.onset >= maxTime )
					continue;
				if ( curEvent.cell != null )
				{
					lastNonMissingEvent = curEvent;
					if ( nextEvent.cell != null )
					{										
						g.setColor(Colour.getColour(curEvent.nodeColour, nextEvent.nodeColour));										
						int x1 = curEvent.diagonalX;
						int y1 = curEvent.diagonalY;
						int x2 = nextEvent.diagonalX;
						int y2 = nextEvent.diagonalY;							
						g.drawLine(x1, y1, x2, y2);
						if (drawArrows)
						{
							int x_m = (x1 + x2) / 2;
							int y_m = (y1 + y2) / 2;
							double theta = 135.0 * Math.PI / 180 - Math.atan2(y2-y1, x2-x1);					
							int delta1 = (int)(arrowSize * Math.cos(theta));
							int delta2 = (int)(arrowSize * Math.sin(theta));							
							g.drawLine(x_m, y_m, x_m + delta1, y_m - delta2);
							g.drawLine(x_m, y_m, x_m - delta2, y_m - delta1);
						}
	
					}
				}
				else if ( drawMissing && nextEvent.cell != null && lastNonMissingEvent != null )
				{
					g.setColor(Colour.getColour(lastNonMissingEvent.nodeColour, nextEvent.nodeColour));
					g.setStroke(dashStroke);
					int x1 = lastNonMissingEvent.diagonalX;
					int y1 = lastNonMissingEvent.diagonalY;
					int x2 = nextEvent.diagonalX;
					int y2 = nextEvent.diagonalY;							
					g.drawLine(x1, y1, x2, y2);
					g.setStroke(solidStroke);
					if (drawArrows)
					{
						int x_m = (x1 + x2) / 2;
						int y_m = (y1 + y2) / 2;
						double theta = 135.0 * Math.PI / 180 - Math.atan2(y2-y1, x2-x1);					
						int delta1 = (int)(arrowSize * Math.cos(theta));
						int delta2 = (int)(arrowSize * Math.sin(theta));							
						g.drawLine(x_m, y_m, x_m + delta1, y_m - delta2);
						g.drawLine(x_m, y_m, x_m - delta2, y_m - delta1);
					}					
				}
			}		
		}
		Colour.disableEquals = false;
	}
	
	public void drawNodes(Graphics2D g, int nodeLayout, int minTime, int maxTime)
	{
		boolean firstNode = true;
		DyadEvent curEvent = null;
		g.setStroke(outlineStroke);
		Colour.disableEquals = true;			
		if ( nodeLayout == 0 )
		{
			// Skip to the first event ending after minTime; drawing continues from there.
			Iterator i = this.iterator();
			boolean eventsPostMinTime = false;
			while ( i.hasNext() )
			{
				curEvent = (DyadEvent)i.next();
				
				// The loop below starts from the event found here, so its first pass must not
				// advance the iterator.
				if ( curEvent.offset > minTime ) {
					eventsPostMinTime = true;
					break;
				}
			}
			
			if ( eventsPostMinTime ) {	
				boolean firstIteration = true;
				while ( true )
				{
					if (firstIteration) {
						firstIteration = false;
					} else {
						curEvent = (DyadEvent)i.next();
					}
					
					// Drawing stops at the first event starting at or after maxTime.
					if ( curEvent.onset >= maxTime )
						break;

					if ( curEvent.cell != null )
					{					
						Ellipse2D.Double nodeImage;
					
						// A node clipped by the window is scaled by the visible share of its
						// duration. An event from 10 to 20 with minTime 15 is drawn at half its
						// width and height.
						if ( curEvent.onset < minTime )
						{
							double trimmedEventOnset = minTime;
							double trimmedEventOffset = Math.min(maxTime, curEvent.offset);
							double trimmedEventDuration = trimmedEventOffset - trimmedEventOnset;	
										
							double trimmedNodeWidth = curEvent.randomWidth * trimmedEventDuration / curEvent.duration();
							double trimmedNodeHeight = curEvent.randomHeight * trimmedEventDuration / curEvent.duration();
										
							nodeImage = new Ellipse2D.Double(curEvent.randomX - trimmedNodeWidth / 2,
								curEvent.randomY - trimmedNodeHeight / 2, trimmedNodeWidth, trimmedNodeHeight);					
						}
						else if ( curEvent.offset > maxTime )
						{
							double trimmedEventOffset = maxTime;
							double trimmedEventDuration = trimmedEventOffset - curEvent.onset;	
										
							double trimmedNodeWidth = curEvent.randomWidth * trimmedEventDuration / curEvent.duration();
							double trimmedNodeHeight = curEvent.randomHeight * trimmedEventDuration / curEvent.duration();
										
							nodeImage = new Ellipse2D.Double(curEvent.randomX - trimmedNodeWidth / 2,
								curEvent.randomY - trimmedNodeHeight / 2, trimmedNodeWidth, trimmedNodeHeight);					
						}
						else
							nodeImage = curEvent.randomImage;
		
						g.setColor(translucentNodes ? curEvent.nodeTranslucentColour : curEvent.nodeColour);
						// The start node is drawn in the opposite of the hollowNodes style; layout
						// 1 does not mark it.
						if ( markStartNode && firstNode )
						{
							if ( hollowNodes == false )
								g.draw(nodeImage);
							else
								g.fill(nodeImage);
						}
						else
						{
							if ( hollowNodes )
								g.draw(nodeImage);
							else
								g.fill(nodeImage);
						}

						firstNode = false;
					}
	
					if ( i.hasNext() == false )
						break;
				}
			}
		}
		else if ( nodeLayout == 1 )
		{
			// Skip to the first event ending after minTime; drawing continues from there.
			Iterator i = this.iterator();
			boolean eventsPostMinTime = false;
			while ( i.hasNext() )
			{
				curEvent = (DyadEvent)i.next();
				
				if ( curEvent.offset > minTime ) {
					eventsPostMinTime = true;
					break;
				}
			}
			
			if ( eventsPostMinTime ) {	
				boolean firstIteration = true;
				while ( true )
				{
					if (firstIteration) {
						firstIteration = false;
					} else {
						curEvent = (DyadEvent)i.next();
					}					
		
					if ( curEvent.onset >= maxTime )
						break;

					if ( curEvent.cell != null )
					{					
						Ellipse2D.Double nodeImage;
					
						if ( curEvent.onset < minTime )
						{
							double trimmedEventOnset = minTime;
							double trimmedEventOffset = Math.min(maxTime, curEvent.offset);
							double trimmedEventDuration = trimmedEventOffset - trimmedEventOnset;	
										
							double trimmedNodeWidth = curEvent.diagonalWidth * trimmedEventDuration / curEvent.duration();
							double trimmedNodeHeight = curEvent.diagonalHeight * trimmedEventDuration / curEvent.duration();
										
							nodeImage = new Ellipse2D.Double(curEvent.diagonalX - trimmedNodeWidth / 2,
								curEvent.diagonalY - trimmedNodeHeight / 2, trimmedNodeWidth, trimmedNodeHeight);					
						}
						else if ( curEvent.offset > maxTime )
						{
							double trimmedEventOffset = maxTime;
							double trimmedEventDuration = trimmedEventOffset - curEvent.onset;	
										
							double trimmedNodeWidth = curEvent.diagonalWidth * trimmedEventDuration / curEvent.duration();
							double trimmedNodeHeight = curEvent.diagonalHeight * trimmedEventDuration / curEvent.duration();
										
							nodeImage = new Ellipse2D.Double(curEvent.diagonalX - trimmedNodeWidth / 2,
								curEvent.diagonalY - trimmedNodeHeight / 2, trimmedNodeWidth, trimmedNodeHeight);					
						}
						else
							nodeImage = curEvent.diagonalImage;
		
						g.setColor(translucentNodes ? curEvent.nodeTranslucentColour : curEvent.nodeColour);
						if ( hollowNodes )
							g.draw(nodeImage);
						else
							g.fill(nodeImage);
					}
	
					if ( i.hasNext() == false )
						break;
				}
			}
		}
		Colour.disableEquals = false;	
	}
	
	public void draw(Graphics2D g, int nodeLayout, int minTime, int maxTime)
	{
		if ( drawTransitions )
		{
			drawTransitions(g, nodeLayout, minTime, maxTime);
		}
		if ( drawNodes )
		{
			drawNodes(g, nodeLayout, minTime, maxTime);
		}
	}
	
	/**
		Colours the nodes used to draw events in the trajectory for a certain active cell
		set.
	*/

	public void colourNodes(Colour c, CellSet cells, int minTime, int maxTime)
	{
		for ( Iterator i = this.iterator(); i.hasNext(); )
		{
			DyadEvent curEvent = (DyadEvent)i.next();
		
			if ( curEvent.onset >= maxTime || curEvent.offset <= minTime )
				continue;
	
			if ( cells.isEmpty() || cells.contains(curEvent.cell) )
				curEvent.setColour(c);
		}
	}
		
	/**
		Saves the trajectory as a tab-delimited file.
		@param folderName A String object identifying the folder into which the trajectory file
		should be written.
	*/
	
	public void save(String folderName)
	{
		// The path is replaced by folderName, so equality is judged against the new folder from
		// here on.
		this.path = folderName;

		IOHandler.openOutFile(path + filename);

		StringBuffer output = new StringBuffer();

		// onset is always written as the first column, wherever it stood in the file that was
		// read.
		output.append("onset");

		for ( Iterator c = columnLabels.iterator(); c.hasNext(); )
		{
			String curLabel = (String)c.next();
			if ( !curLabel.equals("onset") && !curLabel.equals("color") && !curLabel.equals("colour")
				&& !curLabel.endsWith(" pos") )
				output.append("\t" + curLabel);
		}

		output.append("\tcolour");

		for ( Iterator i = DyadEvent.stateVars.iterator(); i.hasNext(); )
			output.append("\t" + ((Variable)i.next()).toString() + " POS");

		output.append("\n");
		
		for ( Iterator d = this.iterator(); d.hasNext(); )
		{
			DyadEvent curEvent = (DyadEvent)d.next();
			
			// Onsets are written as absolute times by adding back the trajectory onset.
			output.append(this.onset + curEvent.onset);

			int inertIndex = 0;
			for ( Iterator c = columnLabels.iterator(); c.hasNext(); )
			{
				String curLabel = (String)c.next();
				if ( DyadEvent.isVariable(curLabel) )
				{
					Variable curVariable = DyadEvent.getVariable(curLabel);
					Comparable curValue = curEvent.getValue(curVariable);
					if ( curValue != null )
					{
						if ( curVariable.saveLabelsNotValues )
							output.append("\t" + curVariable.getLabel(curValue));
						else
							output.append("\t" + curValue);
					}
					else
						output.append("\t" + GridWindow.missingValue);
				}
				else if ( !curLabel.equals("onset") && !curLabel.equals("color") && !curLabel.equals("colour")
					&& !curLabel.endsWith(" pos") )
					output.append("\t" + curEvent.inertValues.get(inertIndex++));
			}

			output.append("\t" + curEvent.nodeColour.getRGB());

			int v = 0;
			for ( Iterator i = DyadEvent.stateVars.iterator(); i.hasNext(); )
			{
				// Positions are written in stateVars order, matching the header.
				output.append("\t" + curEvent.nodePosition[v++]);
				i.next();
			}

			output.append("\n");
		}
			
		// The trailing onset-only line is the final offset that parseString requires.
		output.append(offset + "\n");

		IOHandler.printToFile(output.toString());
		IOHandler.closeOutFile();
		
		System.out.println("Finished writing to file " + filename);
	}

	/**
		Returns the name of the file this trajectory was read from.
		@return The trajectory's file name.
	*/

	@Override
	public String toString()
	{
		return filename;
	}
	
	/**
		Two Trajectory objects are equal if they share the same path and filename.
		@return A boolean indicating whether this trajectory is equal to another one.
	*/
	
	@Override
	public boolean equals(Object o)
	{
		// Equality uses only path and filename.
		if ( o instanceof Trajectory == false )
			return false;
		else if ( ((Trajectory)o).path.equals(path) && ((Trajectory)o).filename.equals(filename) )
			return true;
		
		return false;
	}	
}
