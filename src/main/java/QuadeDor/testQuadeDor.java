/*
 * Command-line driver that launches the application on a grid file, waits until it reports it is
 * ready, takes the measures and prints each trajectory's events. Depending on the option, it then
 * prints the overall statistics, the per-trajectory statistics, or the statistics for a region of
 * diagonal cells. It shuts the application down afterwards. The printers only read fields of the
 * measured data, so takeMeasures must run before any of them.
 */
package QuadeDor;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.TreeSet;

public class testQuadeDor {
	static PrintStream stdout = System.out;
	
	public static void main(String [] args) {
		boolean TEST_ALL = false;
		boolean TEST_OVERALL = false;
		boolean TEST_REGION = false;
		boolean TEST_INDIVIDUAL = false;
		
		String[] test_input = new String[1];
		
		// Exactly two arguments are accepted: an option, matched case-insensitively, and the grid
		// file path. Any other count, or an unknown option, prints a message and exits with status
		// 0.
		if (args.length > 2) {
			stdout.println("TOO MANY ARGUMENTS ONLY 2 or NO ARGUMENT is NEEDED");
			System.exit(0);
		}
		else if (args.length == 2) {
			String option = args[0];
			
			if (option.equalsIgnoreCase("ALL"))
				TEST_ALL = true;
			else if (option.equalsIgnoreCase("Overall"))
				TEST_OVERALL = true;
			else if (option.equalsIgnoreCase("Region"))
				TEST_REGION = true;
			else if (option.equalsIgnoreCase("Individual"))
				TEST_INDIVIDUAL = true;
			else {
				stdout.println("Unknown option: " + option);
				stdout.println("Available options are: all | overall | region | individual");
				System.exit(0);
			}
		}
		else {
			stdout.println("MISSING OPTION: Available options are: all | overall | region | individual");
			System.exit(0);
		}

		if (args.length == 2)
			test_input[0] = args[1];
		else 
			test_input[0] = System.getProperty("user.dir") + "\\test\\Example 2\\Example.gwf";
		

		// The grid file path is passed on as the application's only argument.
		QuadeDor_2 TestingGW = new QuadeDor_2();
		TestingGW.main(test_input);
		
		// to be sure all things are loaded and ready
		while (QuadeDor_2.readyToMeasure == false) {}

		GridWindow gridWindow = QuadeDor_2.gridWindow;
		// The trajectories are read from QuadeDor_2.measures only after this call fills them in.
		gridWindow.takeMeasures();
		TrajectorySet data = QuadeDor_2.measures.trajectories;
		/*
		 * For verification purpose: printing out the data
		 */
		Iterator test_trajectories = data.iterator();
		while (test_trajectories.hasNext()) {
			Trajectory test = (Trajectory) test_trajectories.next(); 
			stdout.println(test.filename);
			DyadEvent curEvent;
			Iterator test_trajectory = test.iterator();
			while (test_trajectory.hasNext()) {
				curEvent = (DyadEvent)test_trajectory.next();
				stdout.println("ONSET: " + curEvent.onset);
				stdout.println("OFFSET: " + curEvent.offset);
				// The x and y printed are value indexes of the grid's axis variables, not the
				// value labels.
				stdout.println("Current X: " + curEvent.getValueIndex(GridWindow.xVariable));
				stdout.println("Current Y: " + curEvent.getValueIndex(GridWindow.yVariable) + "\n");
			}
		}
		
		if (TEST_ALL || TEST_OVERALL) {
			printOverallData(data);
		}
		
		// The trajectories are ordered by the TSort comparator before printing. A TreeSet keeps
		// only one of any elements the comparator reports as equal, so such trajectories appear
		// once.
		TreeSet startSortedSet = new TreeSet(new TSort());
		if (TEST_INDIVIDUAL || TEST_ALL) {
			Iterator test = data.iterator();
			Trajectory temp;
			
			stdout.println("INDIVIDUAL CALCULATION RESULT");
			while (test.hasNext()) {
				temp = (Trajectory) test.next();
				startSortedSet.add(temp);
			}
			
			test = startSortedSet.iterator();
			while (test.hasNext()) {
				temp = (Trajectory) test.next();
				printIndividualData(temp);
			}
		}
		
		if (TEST_REGION || TEST_ALL) {
			// Region fields of the data are read only after selectRegion has added the cells and
			// measured again.
			selectRegion(TestingGW);
			printRegionData(data);
		}
		
		// The test shuts down through QuadeDor_2 once all output is printed.
		TestingGW.quit(false);		
	}
	
	/**
	 * Prints the whole-data totals and ranges as tab-separated name/value lines.
	 */
	private static void printOverallData(TrajectorySet data) {
		stdout.println("OVERALL CALCULATION RESULT");
		
		stdout.println("size\t\t\t" + data.size());
		stdout.println("missing duration\t" + data.missingDuration);
		stdout.println("missing event\t\t" + data.missingEvents);
		stdout.println("duration\t\t" + data.duration);
		stdout.println("# of events\t\t" + data.numEvents);
		stdout.println("# of visits\t\t" + data.numVisits);
		stdout.println("mean range\t\t" + data.meanRange);
		stdout.println("overall range\t\t" + data.overallRange);
		stdout.println("dispersion\t\t" + data.dispersion + "\r\n");
		
	}
	
	/**
	 * Prints the region totals, per-event, per-visit and per-cell durations, entry/exit times and
	 * return statistics.
	 */
	private static void printRegionData(TrajectorySet data) {
		stdout.println("REGIONAL CALCULATION RESULT");
		
		stdout.println("size\t\t\t" + data.regionSize);
		stdout.println("duration\t\t" + data.regionDuration);
		stdout.println("# of events\t\t" + data.regionEvents);
		stdout.println("# of visits\t\t" + data.regionVisits);
		stdout.println("mean range\t\t" + data.regionMeanRange);
		stdout.println("overall range\t\t" + data.regionOverallRange);
		stdout.println("dispersion\t\t" + data.regionDispersion);
		stdout.println("duration per event\t" + data.regionDurPerEvent);
		stdout.println("duration per visit\t" + data.regionDurPerVisit);
		stdout.println("duration per cell\t" + data.regionDurPerCell);
		stdout.println("first entry\t\t" + data.regionFirstEntry);
		stdout.println("last exit\t\t" + data.regionLastExit);
		stdout.println("mean return time\t" + data.regionReturnTime);
		stdout.println("mean return visit\t" + data.regionReturnVisits + "\r\n");
	}

	/**
	 * Prints one trajectory's statistics, headed by its filename.
	 */
	private static void printIndividualData(Trajectory data) {
		stdout.println("filename: " + data.filename);
		
		stdout.println("size\t\t\t" + data.size());
		stdout.println("duration\t\t" + data.duration);
		stdout.println("# of events\t\t" + data.numEvents);
		stdout.println("# of visits\t\t" + data.numVisits);
		stdout.println("cell range\t\t" + data.cellRange);
		stdout.println("dispersion\t\t" + data.dispersion);
		stdout.println("duration per event\t" + data.durPerEvent);
		stdout.println("duration per visit\t" + data.durPerVisit);
		stdout.println("duration per cell\t" + data.durPerCell + "\r\n");		
	}
	
	/*
	 * Select the cells along both diagonals of the grid and take the measures again
	 */
	private static void selectRegion(QuadeDor_2 GW) {
		int num_col = GridWindow.numCols;
		int num_row = GridWindow.numRows;
		CellSet selectedCells = GridWindow.selectedCells;
		CellPanel cell = null;
		
		int x, y = 0;
		// Integer division gives the row step per column; for 8 rows and 4 columns it is 2.
		// numCols of zero would throw ArithmeticException here.
		int slope = num_row/num_col;
		
		for (x = 0; x < num_col; x++) {
			// With slope 2 and 8 rows, x = 1 selects cells[1][2] on the rising diagonal and
			// cells[1][5] here on the falling one. When rows are fewer than columns, slope is 0,
			// so row 0 and the last row are selected in every column.
			y = (num_row - 1) - (x*slope);
			cell = GridWindow.cells[x][x*slope];
			selectedCells.add(cell);
			stdout.println("Cell[" + x + "][" +(x*slope) + "] - selected");
			cell = QuadeDor_2.gridWindow.cells[x][y];
			selectedCells.add(cell);
			stdout.println("Cell[" + x + "][" +(y) + "] - selected");
		}
		
		// The measures are recomputed so the region statistics reflect the cells just selected.
		GridWindow.takeMeasures();
	}
}
