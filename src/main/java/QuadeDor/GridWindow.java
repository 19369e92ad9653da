package QuadeDor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Most state is static, so only one GridWindow is expected at a time. A second instance would
 * share and overwrite the same fields.
 */
public class GridWindow extends JFrame implements ActionListener, Observer, Printable {


	Container contentPane;

	static JLabel gridTitle;
	static XAxis xAxis;
	static YAxis yAxis;
	static MeasuresWindow measures;
	static MeasuresExportDialog measuresExportDialog;
	static RegionsWindow regionsWindow;
	static GroupsWindow groupsWindow;
	GridBagLayout layout;
	GridBagConstraints xAxisConstraints;
	GridBagConstraints yAxisConstraints;

	Font titleFont = new Font("sansserif", Font.BOLD, 24);
	int minTitleFontSize = 14; // don't scale title text if it's this small

	static Variable xVariable;	  // The x-axis variable
	static Variable yVariable;    // The y-axis variable
	Set filters = new HashSet();  // The active filters

	static int minTime;				// lower bound for time segment analysis
	static int maxTime;				// upper bound

	static TrajectorySet allTrajectories; // All trajectories in this grid
	static TrajectorySet visibleTrajectories; // The trajectories shownon this grid
	int nodeLayout = 0;

	static int numCols, numRows;  // The number of columns/rows in the grid
	// The grid is also cached so it can be held onto when variables are switched
	static Grid grid;								// The grid itself
	static CellPanel[][][][] allCells;	// A 4d array containing all possible grid cells
	static CellPanel[][] cells;					// An array of the currently displayed grid cells

	private Color evenColour = new Color(0.75f, 0.75f, 0.75f);
	private Color oddColour = new Color(0.85f, 0.85f, 0.85f);
	boolean cellsSquared = false;

	static CellSet selectedCells = new CellSet(); // the region currently selected in the grid
	static CellSet depCells = new CellSet();			// region of origin for transition measures
	static CellSet destCells = new CellSet();			// destination region for transition measures
	/**
	 * This stays -1 until takeMeasures copies Trajectory.minDuration into it.
	 */
	static double transBin = -1;  // the time lag for transition probability calculation

	NumberFormat nf;   // number formatter, used for printing measures

	static boolean allowMissingValues = true;
	static String missingValue = "--";


	// reporting options

	static boolean reportGrid = true;
	static boolean reportRegions = true;
	static boolean reportTransitions = true;
	static boolean reportTrasitionsReady = true;  // used to exclude one transition measure option

	static boolean reportIndividualTrajectories = true;
	static boolean reportGroups = true;

	static boolean reportTimeSegment = false;
	static boolean reportDuration = true;
	static boolean reportEvents = true;
	static boolean reportVisits = true;
	static boolean reportRange = true;
	static boolean reportDispersion = true;
	static boolean reportDurPerEvent = true;
	static boolean reportDurPerVisit = true;
	static boolean reportDurPerCell = true;
	static boolean reportReturnTime = true;
	static boolean reportReturnVisits = true;
	static boolean reportFirstEntry = true;
	static boolean reportLastExit = true;
	static boolean reportEntropyMeasures = true;



	// Here we set up a mouse handler for grid cells
	static MouseAdapter cellListener = new MouseAdapter() {
		public void mousePressed(MouseEvent e) {

			Component source = e.getComponent();

			// Clicks on labels with Alt held fall through both branches and are ignored.
			if(source instanceof CellPanel) {

				// Clearing the list selection keeps the regions window from showing a region that
				// no longer matches the selected cells.
				regionsWindow.clearSelection();

				CellPanel cell = (CellPanel) e.getSource();
				boolean
					wasSelected = cell.getSelected(),
					onlyCellSelected = false; // Is this the only selected cell

				// This must be captured before the deselection below changes the selection count.
				if(wasSelected && selectedCells.size() == 1) onlyCellSelected = true;

				if(!e.isShiftDown()) {					// If this is not a multiple selection (shift key held)...
					Iterator i = selectedCells.iterator();
					while(i.hasNext())
						((CellPanel)i.next()).setSelected(false); // deselect all selected cells
					selectedCells.clear();
				} else if (wasSelected) {				// Else if the cell was already selected,
					cell.setSelected(false);		// deselect it
					selectedCells.remove(cell);
				}

				// Without shift, clicking the only selected cell leaves nothing selected, and
				// clicking any other cell leaves just that cell selected. With shift, a selected
				// cell is toggled off and an unselected one is added.
				if(!wasSelected
						|| (!onlyCellSelected && !e.isShiftDown())) { // If this cell wasn't already selected...
					cell.setSelected(true);			// ...select this cell and indicate selection
					selectedCells.add(cell);		// ...add this cell to the set of selected cells
				}

				cell.setBorder();

				int x = cell.x, y = cell.y;

				// The four neighbours are refreshed too, so borders that depend on adjacent cells
				// follow the new selection. getCell returns null past the grid edges.
				cell = getCell(x - 1, y);
				if(cell != null) cell.setBorder();
				cell = getCell(x + 1, y);
				if(cell != null) cell.setBorder();
				cell = getCell(x, y - 1);
				if(cell != null) cell.setBorder();
				cell = getCell(x, y + 1);
				if(cell != null) cell.setBorder();

				grid.repaint(); // graphical update
				takeMeasures(); // recalculate region measures

			} else if (source instanceof JLabel
					&& !e.isAltDown()) {

				regionsWindow.clearSelection();

				// An EditableLabel is a column label and a ValueLabel is a row label. cells is
				// indexed [column][row].
				if(source instanceof EditableLabel) { // user clicked on a x-asis label

					/* We should get an index number back, even if the value is masked.
					 * In that case, the mask index is returned
					 */

					int x = xVariable.getIndex(((EditableLabel)source).value); // This is the index of the column that the user clicked on
					boolean columnSelected = true; // Is this column selected?
					boolean onlyColumnSelected = false; // Is this column the only selected region?

					for(int r = 0; r < numRows; r++) { // check if this column is selected
						if(!cells[x][r].getSelected()) columnSelected = false;
					}
					// The column counts as the only selection when exactly numRows cells are
					// selected and all of them are in this column.
					if(columnSelected && selectedCells.size() == numRows) onlyColumnSelected = true;

					if(!e.isShiftDown()) {
						Iterator i = selectedCells.iterator();
						while(i.hasNext())
							((CellPanel)i.next()).setSelected(false); // deselect all selected cells
						selectedCells.clear();
						// A plain click on the column that already forms the whole selection
						// clears it. Otherwise the column replaces the selection.
						if(!onlyColumnSelected) {
							for(int r = 0; r < numRows; r++) {			// Loop through this column of cells
								CellPanel cell = cells[x][r];				// Get the current cell
								cell.setSelected(true);						// Indicate its selection
								selectedCells.add(cell);					// Add it to the set of selected cells
							}
						}
					} else if (columnSelected) { // Deselect if all cells in this column are selected
						for(int r = 0; r < numRows; r++) { // Loop through this column of cells
							CellPanel cell = cells[x][r]; // Get the current cell
							cell.setSelected(false); // Indicate its deselection
							selectedCells.remove(cell); // Remove it from the set of selected cells
						}
					} else { // Else select the column
						for(int r = 0; r < numRows; r++) { // Loop through this column of cells
							CellPanel cell = cells[x][r]; // Get the current cell
							if(!cell.getSelected()) {
								cell.setSelected(true); // Indicate its selection
								selectedCells.add(cell); // Add it to the set of selected cells
							}
						}
					}

					// The columns on either side are refreshed as well, because their edges touch
					// the changed column.
					for(int r = 0; r < numRows; r++) {
						CellPanel cell = getCell(x - 1, r);
						if(cell != null) cell.setBorder();
						cell = getCell(x, r);
						if(cell != null) cell.setBorder();
						cell = getCell(x + 1, r);
						if(cell != null) cell.setBorder();
					}

				} else if (source instanceof ValueLabel) {

					/* We should get an index number back, even if the value is masked.
					 * In that case, the mask index is returned
					 */

					int y = yVariable.getIndex(((ValueLabel)source).value); // This is the index of the row that the user clicked on
					boolean rowSelected = true; // Is this row selected?
					boolean onlyRowSelected = false; // Is this row the only selected region?

					for(int c = 0; c < numCols; c++) {
						if(!cells[c][y].getSelected()) rowSelected = false; // check if this row is selected
					}
					if(rowSelected && selectedCells.size() == numCols) onlyRowSelected = true;

					if(!e.isShiftDown()) {
						Iterator i = selectedCells.iterator();
						while(i.hasNext())
							((CellPanel)i.next()).setSelected(false); // deselect all selected cells
						selectedCells.clear();
						if(!onlyRowSelected) {
							for(int c = 0; c < numCols; c++) {			// Loop through this row of cells
								CellPanel cell = cells[c][y];				// Get the current cell
								cell.setSelected(true);						// Indicate its selection
								selectedCells.add(cell);					// Add it to the set of selected cells
							}
						}
					} else if (rowSelected) { // Deselect the row
						for(int c = 0; c < numCols; c++) { // Loop through this row of cells
							CellPanel cell = cells[c][y]; // Get the current cell
							cell.setSelected(false); // Indicate its deselection
							selectedCells.remove(cell); // Remove it from the set of selected cells
						}
					} else { // Else select the row
						for(int c = 0; c < numCols; c++) { // Loop through this row of cells
							CellPanel cell = cells[c][y]; // Get the current cell
							if(!cell.getSelected()) {
								cell.setSelected(true); // Indicate its selection
								selectedCells.add(cell); // Add it to the set of selected cells
							}
						}
					}

					// The rows above and below are refreshed for the same reason.
					for(int c = 0; c <numCols; c++) {
						CellPanel cell = getCell(c, y - 1);
						if(cell != null) cell.setBorder();
						cell = getCell(c, y);
						if(cell != null) cell.setBorder();
						cell = getCell(c, y + 1);
						if(cell != null) cell.setBorder();
					}
				}

				grid.repaint();                     // graphical update
				takeMeasures(); // recalculate region measures
			}
		}
	};



	// Region selection

	public void selectRegion(CellSet r) {
		Iterator i = selectedCells.iterator();
		while(i.hasNext())
			((CellPanel)i.next()).setSelected(false); // deselect all selected cells
		selectedCells.clear();
		// A null region only clears the selection.
		if(r != null) {
			// The region's name is carried over and later used as the heading prefix in the
			// measures export.
			selectedCells.regionName = r.regionName;
			i = r.iterator();
			while(i.hasNext()) {
				CellPanel cell = (CellPanel)i.next();
				cell.setSelected(true);
				selectedCells.add(cell);
			}
		}
		// Every cell's border is refreshed, because the previous and new regions may lie anywhere
		// on the grid.
		for(int x = 0; x < numCols; x++) {
			for(int y = 0; y < numRows; y++) {
				getCell(x, y).setBorder();
			}
		}
		grid.repaint();                     // graphical update
		takeMeasures(); // recalculate region measures
	}


	public void selectRegions(Object[] regions) {

		Iterator i = selectedCells.iterator();
		while(i.hasNext())
			((CellPanel)i.next()).setSelected(false); // deselect all selected cells
		selectedCells.clear();

		// Cells from all the given regions are merged into one selection.
		for(int j = 0; j < regions.length; j++) {
			CellSet curRegion = (CellSet)regions[j];
			i = curRegion.iterator();
			while(i.hasNext()) {
				CellPanel cell = (CellPanel)i.next();
				cell.setSelected(true);
				selectedCells.add(cell);
			}
		}

		for(int x = 0; x < numCols; x++) {
			for(int y = 0; y < numRows; y++) {
				getCell(x, y).setBorder(regions);
			}
		}
		grid.repaint();                     // graphical update
		takeMeasures(); // recalculate region measures
	}


	public void createRegion() {
		regionsWindow.addRegion(selectedCells);
		regionsWindow.setVisible(true);
	}


	public void createCellRegions() {
		for(int x = 0; x < numCols; x++) {
			for(int y = 0; y < numRows; y++) {
				CellPanel curCell = getCell(x, y);
				CellSet curRegion = new CellSet();
				curRegion.add(curCell);
				// Each cell becomes its own region, named by the cell's toString, so a 5 by 4 grid
				// adds 20 regions.
				regionsWindow.addRegion(curRegion, curCell.toString());
			}
		}
		regionsWindow.setVisible(true);
	}


	public void deleteRegions() {
		if(regionsWindow.isVisible()) {
			regionsWindow.deleteRegions();
		} else {
			JOptionPane.showMessageDialog(this, "Show Regions Window first.");
		}
	}


	public void renameRegion() {
		if(regionsWindow.isVisible()) {
			regionsWindow.renameRegion();
		} else {
			JOptionPane.showMessageDialog(this, "Show Regions Window first.");
		}
	}




	// Group selection

	public void selectGroup(TrajectorySet g) {
		// A null group keeps the current visible set but still remeasures.
		if(g != null) visibleTrajectories = new TrajectorySet(g);
		setGridTitle();
		grid.repaint();                     // graphical update
		takeMeasures(); // recalculate region measures
	}


	public void selectGroups(Object[] groups) {
		// An empty array leaves no trajectories visible.
		visibleTrajectories = new TrajectorySet();
		for(int j = 0; j < groups.length; j++) {
			TrajectorySet curGroup = (TrajectorySet)groups[j];
			visibleTrajectories.addAll(curGroup);
		}
		setGridTitle();
		grid.repaint();                     // graphical update
		takeMeasures(); // recalculate region measures
	}


	public void createGroup() {
		groupsWindow.addGroup(visibleTrajectories);
		groupsWindow.setVisible(true);
	}


	public void addToGroup() {
		groupsWindow.addToGroup(visibleTrajectories);
		groupsWindow.setVisible(true);
	}


	public void deleteGroups() {
		if(groupsWindow.isVisible()) {
			groupsWindow.deleteGroups();
		} else {
			JOptionPane.showMessageDialog(this, "Show Groups Window first.");
		}
	}


	public void renameGroup() {
		if(groupsWindow.isVisible()) {
			groupsWindow.renameGroup();
		} else {
			JOptionPane.showMessageDialog(this, "Show Groups Window first.");
		}
	}







	// CONSTRUCTOR: The constructor...

	public GridWindow() {
		super("QuadeDor");

		contentPane = getContentPane();
		((JPanel)contentPane).setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

		nf = NumberFormat.getInstance();

	}


	// INITIALIZATION: This resets the reporting options and the cell sets

	public static void init() {

		// This restores the export options below and replaces the three cell sets with new empty
		// ones. It is static so it can run before any window exists.
		allowMissingValues = true;
		missingValue = "--";

		reportGrid = true;
		reportRegions = true;
		reportTransitions = true;

		reportIndividualTrajectories = true;
		reportGroups = true;

		reportTimeSegment = false;
		reportDuration = true;
		reportEvents = true;
		reportVisits = true;
		reportRange = true;
		reportDispersion = true;
		reportDurPerEvent = true;
		reportDurPerVisit = true;
		reportDurPerCell = true;
		reportReturnTime = true;
		reportReturnVisits = true;
		reportFirstEntry = true;
		reportLastExit = true;
		reportEntropyMeasures = true;

		selectedCells = new CellSet();
		depCells = new CellSet();
		destCells = new CellSet();

	}
	
	
	public void setupGrid(BufferedReader trajReader, String trajFolderName) {

		// At least one state variable is required. With only one, both axes show it.
		Iterator allVariables = DyadEvent.getStateVariables().iterator();

		if(allVariables.hasNext()) {

			xVariable = (Variable) allVariables.next();		// Set up the x-axis and y-axis variables
			if(allVariables.hasNext())												// If there are two or more state variables
				yVariable = (Variable) allVariables.next();   // get the 2nd variable for the y-axis
			else																						// otherwise
				yVariable = xVariable;														// use the same variable for the y-axis

		} else {

			throw new IllegalStateException("There must be at least one state variable defined before a grid can be created.");

		}

		GridBagConstraints gbc = new GridBagConstraints();

		layout = new GridBagLayout();  // Let's use a layout manager
		contentPane.setLayout(layout);


		// create the top left gap filler

		Component topLeftFiller = Box.createRigidArea(new Dimension(50, 50));
		// The content pane is a GridBag of 2 columns by 3 rows. Fillers sit in column 0 of rows 0
		// and 2, the title is above the grid, the y-axis is left of it and the x-axis below it.
		// Only the grid takes extra space in both directions.
		gbc.gridx = 0;	gbc.gridy = 0;	gbc.weightx = 0;	gbc.weighty = 0;
		layout.setConstraints(topLeftFiller, gbc);
		contentPane.add(topLeftFiller);


		// Create the title

		gridTitle = new JLabel("",JLabel.CENTER);
		gridTitle.setFont(titleFont);
		FontMetrics fm = gridTitle.getFontMetrics(titleFont.deriveFont((float)minTitleFontSize));
		// The title is kept three lines high at the smallest title font, matching the three-line
		// limit used when setGridTitle wraps. A 17-pixel line gives 51 pixels.
		int titleHeight = 3 * fm.getHeight();
		gridTitle.setMaximumSize(new Dimension(Integer.MAX_VALUE, titleHeight));
		gridTitle.setPreferredSize(new Dimension(400, titleHeight));
		gridTitle.setSize(new Dimension(400, titleHeight));
		gridTitle.setHorizontalAlignment(JLabel.CENTER);
		gridTitle.setVerticalAlignment(JLabel.TOP);

		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1.0;
		gbc.weighty = 0;
		layout.setConstraints(gridTitle, gbc);
		contentPane.add(gridTitle);


		// Create the y-axis label panel

		yAxisConstraints = new GridBagConstraints();
		yAxisConstraints.gridx = 0;
		yAxisConstraints.gridy = 1;
		yAxisConstraints.fill = GridBagConstraints.VERTICAL;
		yAxisConstraints.anchor = GridBagConstraints.EAST;
		yAxisConstraints.weightx = 0;
		yAxisConstraints.weighty = 1.0;

		yAxis = new YAxis(yVariable);

		layout.setConstraints(yAxis, yAxisConstraints);
		contentPane.add(yAxis);


		// Create the x-axis label panel

		xAxisConstraints = new GridBagConstraints();

		xAxisConstraints.gridx = 1;
		xAxisConstraints.gridy = 2;
		xAxisConstraints.fill = GridBagConstraints.HORIZONTAL;
		xAxisConstraints.anchor = GridBagConstraints.NORTH;
		xAxisConstraints.weightx = 1.0;
		xAxisConstraints.weighty = 0;

		xAxis = new XAxis(xVariable);

		layout.setConstraints(xAxis, xAxisConstraints);
		contentPane.add(xAxis);

		// insert the bottom left gap filler

		Component bottomLeftFiller = Box.createRigidArea(new Dimension(50, 50));
		gbc.gridx = 0;	gbc.gridy = 2;	gbc.weightx = 0;	gbc.weighty = 0;
		layout.setConstraints(bottomLeftFiller, gbc);
		contentPane.add(bottomLeftFiller);


		// Create the grid

		grid = new Grid(this);
		grid.setOpaque(false);	// This is kind of a dummy though, as it is fully covered by the child CellPanels

		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;

		layout.setConstraints(grid, gbc);
		contentPane.add(grid);


		// Create the cells to fill the grid

		createCells();

		// RegionsWindow.init must run before setCells, which calls RegionsWindow.setRegionList.
		// createCells must run before both, because setCells reads allCells.
		RegionsWindow.init();

		setCells();


		// Add a listener to update node positions when the window is resized

		this.addComponentListener(new ComponentAdapter() {
			// A resize can fire before the trajectory set below exists, hence the null check.
			public void componentResized(ComponentEvent e) {
				if(allTrajectories != null) allTrajectories.updateNodePositions();
			}
		});


		// create the trajectory set

		allTrajectories = new TrajectorySet(trajReader, trajFolderName);
		// Trajectories are loaded here on the calling thread, before the visible set is built from
		// them.
		allTrajectories.run();

		visibleTrajectories = new TrajectorySet(allTrajectories);

		// GroupsWindow reads this reference, so it is set before GroupsWindow.init.
		GroupsWindow.gridWindow = this;
		GroupsWindow.init();


		// fix the width of the title

		setGridTitle(gridTitle.getText());


		// create the measures window

		measures = new MeasuresWindow();
		
		measuresExportDialog = new MeasuresExportDialog(this);

	}


	// Optimized drawing is disabled for this window.
	public boolean isOptimizedDrawingEnabled() { return false; }


	// CLOSE: Clear the references used for fast-switching

	public void close() {

		// This clears the static state so the next grid starts empty. After it runs, filters is
		// null, so createFilter and filter throw NullPointerException.
		if(visibleTrajectories != null) {
			visibleTrajectories.clear();
		}

		if(allTrajectories != null) {
			allTrajectories.clear();
		}

		if(selectedCells != null) {
			selectedCells.clear();
		}

		if(measures != null) {
			measures.setVisible(false);
		}

		if(contentPane != null) {
			if(gridTitle != null) contentPane.remove(gridTitle);
			if(xAxis != null) contentPane.remove(xAxis);
			if(yAxis != null) contentPane.remove(yAxis);
			if(grid != null) contentPane.remove(grid);
		}

		// numCols and numRows still match cells at this point.
		if(cells != null && grid != null) {
			for(int c = 0; c < numCols; c++)
				for(int r = 0; r < numRows; r++)
					grid.remove(cells[c][r]);
		}

		cells = null;
		grid = null;
		measures = null;

		gridTitle = null;
		xAxis = null;
		yAxis = null;

		filters = null; // ONCE deleted, these cannot be reconstructed, we have to create a new set
		xVariable = null; // ditto
		yVariable = null; // ditto

	}


	public void createCells() {

		int numStateVars = DyadEvent.stateVars.size();

		// There is one cell array for each ordered pair of state variables, including a variable
		// paired with itself, so switching axes never rebuilds cells. Three variables with 4, 5
		// and 6 values give (4+5+6)² = 225 cells in all.
		allCells = new CellPanel[numStateVars][numStateVars][][]; // preallocate for all possible variable combos

		for(int i = 0; i < numStateVars; i++) {
			int numXValues = ((Variable)DyadEvent.stateVars.get(i)).numValues();
			for(int j = 0; j < numStateVars; j++) {
				int numYValues = ((Variable)DyadEvent.stateVars.get(j)).numValues();
				allCells[i][j] = new CellPanel[numXValues][numYValues];
				for(int c = 0; c < numXValues; c ++) {
					// The colour flips with each column and again with each row, so cell (c, r)
					// gets the even colour when c + r is even, which makes a checkerboard.
					boolean even = c%2 == 0;
					for(int r = 0; r < numYValues; r ++) {
						// The starting size divides 400 pixels with integer division, so 7 values
						// give 57 pixels each. The layout resizes the cells later.
						allCells[i][j][c][r] = new CellPanel(c, r, even?evenColour:oddColour, new Dimension(400/numXValues, 400/numYValues), cellListener);
						even = !even;
					}
				}
			}
		}

	}


	/* setCells removes the currently displayed cells from the grid,
	 * picks the cached cells for the current x/y variables
	 * and adds them to the grid, top row first.
	 */

	public void setCells() {

		selectedCells.clear();

		// This removal loop must run before numCols and numRows are updated, because it walks the
		// old cells array with the old dimensions.
		if(cells != null) { // if we have a current grid, clear it out
			for(int c = 0; c < numCols; c++) {
				for(int r = 0; r < numRows; r++) {
					grid.remove(cells[c][r]);
					// Cached cells come back when their axis pair is shown again, so they are
					// deselected here to keep them from reappearing selected.
					cells[c][r].setSelected(false);
				}
			}
		}

		// Both variables must be in DyadEvent.stateVars. If either is missing, indexOf returns -1
		// and the lookup throws ArrayIndexOutOfBoundsException.
		cells = allCells[DyadEvent.stateVars.indexOf(xVariable)][DyadEvent.stateVars.indexOf(yVariable)];

		numCols = xVariable.numValues();
		numRows = yVariable.numValues();

		RegionsWindow.setRegionList(xVariable, yVariable);

		grid.setLayout(new GridLayout(numRows, numCols));

		// GridLayout fills rows from the top, so adding the highest row index first puts row 0 at
		// the bottom and makes y grow upward. With 3 rows, row 2 is added first and lands on top.
		for(int r = numRows - 1; r >= 0; r--) {
			for(int c = 0; c < numCols; c++) {
				CellPanel curCell = cells[c][r];
				grid.add(curCell);
			}
		}

		validate();

	}

	
	public void setXVariable(Variable xVar){
		
		xVariable = xVar;
		contentPane.remove(xAxis);
		xAxis = new XAxis(xVariable);
		// The new axis reuses the stored constraints, so it lands in the same layout cell. Nodes,
		// title and measures are refreshed only once QuadeDor_2.readyToMeasure is set.
		layout.setConstraints(xAxis, xAxisConstraints);
		contentPane.add(xAxis);
		setCells();
		
		if (QuadeDor_2.readyToMeasure) {
			allTrajectories.updateNodes();
			setGridTitle(gridTitle.getText());
			validate();
			repaint();
			takeMeasures(); // set the XY variables for the overall measures instances
		}
	}


	public void setYVariable(Variable yVar) {
	
		yVariable = yVar;
		contentPane.remove(yAxis);
		yAxis = new YAxis(yVariable);
		layout.setConstraints(yAxis, yAxisConstraints);
		contentPane.add(yAxis);
		setCells();
		
		if (QuadeDor_2.readyToMeasure) {
			allTrajectories.updateNodes();
			setGridTitle(gridTitle.getText());
			validate();
			repaint();
			takeMeasures(); // set the XY variables for the overall measures instances
		}
	}


	public static void updateYAxisLabels(){
		yAxis.updateLabels();
	}



	/**
	 * This is synchronized on the class because everything it reads is static.
	 * visibleTrajectories, selectedCells and measures must already exist, so it cannot run before
	 * setupGrid finishes.
	 */
	public static synchronized void takeMeasures(){
		
		visibleTrajectories.takeMeasures(xVariable, yVariable, selectedCells, minTime, maxTime);
		transBin = Trajectory.minDuration;
		if(selectedCells.size() > 0) {
			measures.enableTrans(true);
		} else {
			measures.enableTrans(false);
		}
		
		// Transition measures are taken only when both the origin and destination regions are
		// non-empty.
		if(!depCells.isEmpty() && !destCells.isEmpty()) {
			visibleTrajectories.takeTransitionMeasures(xVariable, yVariable, depCells, destCells, minTime, maxTime);
			// A TP outside 0 to 1 is shown as N/A, the same as when either region is empty.
			if(visibleTrajectories.TP >= 0.0 && visibleTrajectories.TP <= 1.0) {
				String tpString = NumberFormat.getInstance().format(visibleTrajectories.TP);
				String teString = NumberFormat.getInstance().format(visibleTrajectories.TE);
				QuadeDor_2.measures.transP.setText(tpString);
				QuadeDor_2.measures.transE.setText(teString);
			} else {
				QuadeDor_2.measures.transP.setText("N/A");
				QuadeDor_2.measures.transE.setText("N/A");
			}

		} else {
			QuadeDor_2.measures.transP.setText("N/A");
			QuadeDor_2.measures.transE.setText("N/A");
		}
		
		measures.updateValues(visibleTrajectories);
		
		transBin = Trajectory.minDuration;
		NumberFormat nf = NumberFormat.getInstance();
		measures.transLagValue.setText(nf.format(transBin));

	}


	public Filter createFilter(Variable filterVariable) {

		Filter filter;
		// Integer variables get a RangeFilter and string variables a PiecemealFilter. Any other
		// type throws before the filter is stored or observed.
		if(filterVariable instanceof IntVariable) {
			filter = new RangeFilter(filterVariable, allTrajectories);
		} else if (filterVariable instanceof StringVariable) {
			filter = new PiecemealFilter(filterVariable, allTrajectories);
		} else {
			throw new IllegalArgumentException("Unsupported variable type.");
		}
		filters.add(filter);	// add this new filter to the list of filters
		// Observing the filter means any later change to it calls update, which refilters.
		filter.addObserver(this);
		return filter;

	}


	public void removeFilter(Filter filter) {

		// Removing a filter does not refilter. The visible set only changes on the next call to
		// filter.
		filters.remove(filter);
		filter.deleteObserver(this);

	}


	public void filter(){

		// Rebuilding from all trajectories drops any group selection. Every filter then prunes the
		// same set in turn.
		visibleTrajectories = new TrajectorySet(allTrajectories); // start with all trajectories

		Iterator i = filters.iterator();					// Then check each filter for exclusions
		while(i.hasNext()) {
			Filter curFilter = (Filter) i.next();
			curFilter.filter(visibleTrajectories);
		}
		
		if(QuadeDor_2.readyToMeasure) {
			setGridTitle(); // Update the grid title with the new list of included data files
			takeMeasures(); // measure the new set of trajectories
		}

	}


	void setGridTitle() {

		setGridTitle(visibleTrajectories.getTitle());

	}


	void setGridTitle(String title) {

		gridTitle.setText(title);
		gridTitle.setFont(titleFont);
		FontMetrics fm = gridTitle.getFontMetrics(titleFont);
		int width = fm.stringWidth(title) + 10; // Add a small amount to provide a margin

		// Before the first layout, this is the 400-pixel width set in setupGrid.
		int maxWidth = (int) gridTitle.getSize().getWidth();  // the actual visible width of the component, regardless of how it was influenced by the layout manager
		int fontSize = titleFont.getSize();
		Font font = titleFont;
		// The font shrinks in 2-point steps but never below minTitleFontSize. From 24 the sizes go
		// 22, 20, 18, 16, 14 and stop.
		while(width > maxWidth && fontSize >= (minTitleFontSize + 2)) {
			fontSize -= 2;
			font = (font.deriveFont((float)fontSize));
			gridTitle.setFont(font);
			fm = gridTitle.getFontMetrics(font);
			width = fm.stringWidth(title) + 10;
		}

		// If the title is still too wide at the smallest size, it is split at commas into at most
		// three lines. A comma at index 0 does not count.
		if(width > maxWidth && title.indexOf(',') > 0) { 				// still too long - wrap the title over multiple lines

			boolean textLeft = true;
			StringBuffer titleBuffer = new StringBuffer();
			int lastCommaIndex = -1;
			int nextCommaIndex = 0;
			int lineCount = 1;

			while(lineCount <= 3 && textLeft) {
				StringBuffer line = new StringBuffer();
				width = 0;
				while(width <= maxWidth & textLeft) {
					nextCommaIndex = title.indexOf(',', lastCommaIndex+1); // start looking for the next comma just after the last found comma, so we don't get the same comma
					// Each piece runs up to and including its comma.
					String nextFileName = (nextCommaIndex >= 0) ? title.substring(lastCommaIndex+1, nextCommaIndex + 1) : title.substring(lastCommaIndex+1);
					width = fm.stringWidth(line.toString() + nextFileName);
					if(width <= maxWidth) {
						line.append(nextFileName);
						lastCommaIndex = nextCommaIndex;
						if(nextCommaIndex < 0) textLeft = false;
					} else if(lineCount == 3) {
						line.append("...");
					}
				}
				titleBuffer.append(line.toString());
				lineCount++;
			}

			// The <html> prefix makes the label render its text as HTML.
			gridTitle.setText("<html>" + titleBuffer.toString());

		}

		gridTitle.validate(); // update the display

	}


	public void adjustTimeBounds(int min, int max) {
		minTime = min;
		maxTime = max;

		repaint();

		if(QuadeDor_2.readyToMeasure) takeMeasures();
	}


	public static void selectAllCells() {

		for(int x = 0; x < numCols; x++) {
			for(int y = 0; y < numRows; y++) {
				CellPanel cell = cells[x][y];
				if(!cell.getSelected()) { // Select this cell only if its unselected
					cell.setSelected(true);
					selectedCells.add(cell);
				}
			}
		}

		grid.repaint();                     // graphical update
		takeMeasures(); // recalculate region measures

	}


	// OVERRIDE REPAINT

	public void repaint() {

		// Every repaint of the frame is dropped until QuadeDor_2.readyToMeasure is set, including
		// those from setNodeLayout and adjustTimeBounds.
		if(QuadeDor_2.readyToMeasure) super.repaint(); // Only allow painting once measuring is ready

	}


	public void paint(Graphics g) {

		super.paint(g);	// Paint the grid and other components

	}


	public void paintComponents(Graphics g) {

		super.paintComponents(g);

	}



	// PRINTING METHODS

	public void print() {

		try	{

			PrinterJob job = PrinterJob.getPrinterJob();		// Get a printer job

			PageFormat defaultPage = job.defaultPage(); 		// Get the default page
			PageFormat newPage = job.pageDialog(defaultPage);	// Allow the user to modify the page

			job.setPrintable(this, newPage);					// Set this window as the object to print

			if (job.printDialog())								// Ask the user if they want to print, and if so,
				job.print();						// print the grid

		} catch (PrinterException ex) {
			System.err.println("Error: Couldn't print.");
			JOptionPane.showMessageDialog(this, "Couldn't print.\n\n" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

	}


	public int print(Graphics g, PageFormat format, int page) {

		// Everything prints on one page. Any later page index is reported as not existing.
		if (page > 0) return Printable.NO_SUCH_PAGE;


		// Set up for Java 2-only drawing
		Graphics2D g2 = (Graphics2D)g;


		// Set the top left of the printable area to (0, 0)
		g2.translate(format.getImageableX(), format.getImageableY());


		// We print just our content (i.e., the panel holding the title, axes and grid)

		Component printedComponent = contentPane;


		// Scale the components, if necessary, to fit the printable area
		// Horizontal scaling, if necessary
		Dimension size = printedComponent.getSize();
		double pageWidth = format.getImageableWidth();
		double scale = 1.0;

		if (size.width > pageWidth) {
			// For example, content 800 pixels wide on a 400-pixel printable width is scaled by
			// 0.5.
			double factor = pageWidth/size.width;
			g2.scale(factor, factor);
			scale *= factor;
		}

		// Vertical scaling, if necessary
		// Will not be scaled according to the previous horizontal scale factor.
		size = printedComponent.getSize();
		double pageHeight = format.getImageableHeight();

		if (size.height > pageHeight){
			double factor = pageHeight/size.height;
			g2.scale(factor, factor);
			scale *= factor;
		}


		size = printedComponent.getSize();


		// Translate the components so they'll be drawn in the middle of the printable area, which
		// measures pageWidth / scale by pageHeight / scale in the scaled units
		g2.translate((pageWidth / scale - size.width) / 2, (pageHeight / scale - size.height) / 2);


		// Draw a rectangle around the components
		g2.drawRect(-1, -1, size.width+2, size.height+2);


		// Set the clipping box to the size of the components, just to be safe
		g2.setClip(0, 0, size.width, size.height);


		// Have the components draw themselves
		printedComponent.paint(g2);


		// Finish the printing process
		return Printable.PAGE_EXISTS;

	}



	// IMAGE EXPORT: Exports a full grid to a PNG file...
	
	public void imageExport(File file) throws IOException{
		
		System.out.println("Exporting grid image to " + file.getPath() + "...");
		
		// The image uses the content pane's current size. A pane that has not been laid out has
		// zero size, and BufferedImage rejects that with IllegalArgumentException.
		int w = contentPane.getWidth();
		int h = contentPane.getHeight();
		
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = image.createGraphics();
		contentPane.paint(g2);
		g2.dispose();
		
		ImageIO.write(image, "png", file);

		image.flush();
		
		System.out.println("Grid image grid export finished.");
		
	}



	// GENERAL PURPOSE METHODS

	public void updateNodes() {

		// Update grid node positions

		if(allTrajectories != null) allTrajectories.updateNodes();

	}



	public void setNodeLayout(int nodeLayout) {

		this.nodeLayout = nodeLayout;
		repaint();

	}



	public static CellPanel getCell(int x, int y) {

		// Returns the specified cell, or null if the requested coordinates are out of range

		if(x < 0 || x >= numCols || y < 0 || y >= numRows) return null;
		return cells[x][y];

	}



	public static CellPanel getCell(DyadEvent event) {

		int x = event.getValueIndex(xVariable);
		int y = event.getValueIndex(yVariable);

		// A negative index means the event's value is not on the axis. There is no upper-bound
		// check.
		if(x >= 0 && y >= 0) {
			return cells[x][y];
		} else {
			return null;
		}

	}


	// Returns the specified trajectory

	public Trajectory getTrajectory(String trajName) {
		return allTrajectories.getTrajectory(trajName);
	}


	public void randomizeNodes(){
		if(visibleTrajectories != null) visibleTrajectories.randomizeNodes(selectedCells);
	}


	public void colourTrajectories(Colour c) {

		if(visibleTrajectories != null) visibleTrajectories.colourNodes(c, selectedCells, minTime, maxTime);

	}


	public void actionPerformed(ActionEvent e) {


	}

	public void squareCells() {
		int overWidth = 0;
		int overHeight = 0;
		if(cells != null) {
			// All cells share the GridLayout size, so the first cell stands for all of them. The
			// window only ever shrinks: cells 60 by 40 with 5 columns make it 100 pixels narrower.
			Dimension cellSize = cells[0][0].getSize();
			if(cellSize.width > cellSize.height)
				overWidth = (cellSize.width - cellSize.height) * numCols;
			else if (cellSize.width < cellSize.height)
				overHeight = (cellSize.height - cellSize.width) * numRows;
		}
		setSize(getSize().width - overWidth, getSize().height - overHeight);
	}


	// OBSERVER IMPLEMENTATION

	public void update(Observable o, Object arg) { // Called by one of the filters when it is altered

		// filter already remeasures when ready. The repaint refreshes the grid afterwards.
		filter();	// Filter with the updated set of filters
		if(QuadeDor_2.readyToMeasure) repaint();

	}

	public void saveTrajectories(String trajFolderName){
		allTrajectories.save(trajFolderName);
	}


	// MEASURES EXPORT

	public void exportMeasures() {

		File file = QuadeDor_2.selectOutputFile();

		// A name without ".txt" gets it appended, so "out.csv" becomes "out.csv.txt".
		if(file.getPath().endsWith(".txt")) {
			printMeasuresStacked(file);
		} else {
			printMeasuresStacked(new File(file.getPath() + ".txt"));
		}

	}


	// prints the measures out to the given file
	public void printMeasuresStacked(File outFile) {

		System.out.println("Exporting measures to " + outFile.getPath() + "...");

		CellSet selectedRegions = selectedCells;

		StringBuffer output = new StringBuffer();

		IOHandler.openOutFile(outFile);

		// The header and every data row must list the same columns, in the same order, under the
		// same flags. Otherwise values fall under the wrong heading.
		output.append("file\t"); // We must always include a filename field

		// all trajectory variables - first, the user's own defined fields:
		Iterator i = Trajectory.getTrajectoryVariables().iterator();
		while(i.hasNext()) output.append(((Variable)i.next()).label + "\t");

		output.append("numTrajs\t"); // number of trajectories - important!


		// current time segment
		if(reportTimeSegment) {
			output.append("minTime\t"); // start time of the current segment
			output.append("maxTime\t"); // end time of the current segment
		}

		// all grid measures
		if(reportGrid) {
			output.append("gridCells\t");
			if(reportDuration) output.append("gridDuration\t");
			if(reportDuration) output.append("missingDuration\t");
			if(reportEvents) output.append("missingEvents\t");
			if(reportEvents) output.append("gridEvents\t");
			if(reportVisits) output.append("gridVisits\t");
			if(reportRange) output.append("gridRangeM\t");
			if(reportRange) output.append("gridRangeO\t");
			if(reportDispersion) output.append("gridDispersion\t");
			if(reportEntropyMeasures) output.append("gridDurEntropy\t");
			if(reportEntropyMeasures) output.append("gridVisitEntropy\t");
			if(reportDurPerEvent) output.append("gridDurPerEvent\t");
			if(reportDurPerVisit) output.append("gridDurPerVisit\t");
			if(reportDurPerCell) output.append("gridDurPerCell\t");
		}

		// all region measures
		if(reportRegions) {
			CellSet curRegion = selectedRegions;
			String curName = curRegion.regionName;
			// An unnamed region produces headings such as "Cell selected" and "Cell Duration".
			if(curName.equals("")) curName = "Cell ";
			output.append(curName + "selected\t");
			if(reportDuration)
				output.append(curName + "Duration\t");
			if(reportEvents)
				output.append(curName + "Events\t");
			if(reportVisits)
				output.append(curName + "Visits\t");
			if(reportRange)
				output.append(curName + "RangeM\t");
			if(reportRange)
				output.append(curName + "RangeO\t");
			if(reportDispersion)
				output.append(curName + "Dispersion\t");
			if(reportDurPerEvent)
				output.append(curName + "DurPerEvent\t");
			if(reportDurPerVisit)
				output.append(curName + "DurPerVisit\t");
			if(reportDurPerCell)
			output.append(curName + "DurPerCell\t");
			if(reportFirstEntry)
				output.append(curName + "FirstEntry\t");
			if(reportLastExit)
				output.append(curName + "LastExit\t");
			if(reportReturnTime)
				output.append(curName + "ReturnTime\t");
			if(reportReturnVisits)
				output.append(curName + "ReturnVisits\t");
		}

		// transitional measures
		if(reportTransitions) {
			NumberFormat nf = NumberFormat.getInstance();
			output.append("Transitional Propensities(Origin: " + depCells.regionName + ")~(Destination: " + destCells.regionName + "), TransBin = " + nf.format(transBin) + "\t");
			output.append("Transitional Entropy(Origin: " + depCells.regionName + ")~(Destination: " + destCells.regionName + ")\t");
		}

		IOHandler.printToFile(output.toString() + "\n"); // print the header line...

		// Write the group measures, as well, unless told not to
		if(reportGroups) {
			// The group row always covers all trajectories under the name ALL, not just the
			// visible ones.
			TrajectorySet curGroup = allTrajectories;

			output = new StringBuffer();

			output.append("ALL\t"); // Fake values for the string variables
			i = Trajectory.getTrajectoryVariables().iterator();
			while(i.hasNext()) {
				// One placeholder per trajectory variable keeps this row aligned with the header.
				output.append(missingValue + "\t"); // Missing values for string variables
				i.next(); // we still have to step through the iterator
			}
			output.append(curGroup.size() + "\t"); // number of trajectories

			// current time segment
			if(reportTimeSegment) {
				output.append(format(minTime) + "\t"); // start time of the current segment
				output.append(format(maxTime) + "\t"); // end time of the current segment
			}

			// all grid measures
			if(reportGrid) {

				// Without a time segment, the whole span is measured from 0 to maxDuration rounded
				// up, so 12.3 becomes 13.
				if(!reportTimeSegment) curGroup.takeMeasures(xVariable, yVariable, selectedCells, 0, (int)Math.ceil(Trajectory.maxDuration));
				else curGroup.takeMeasures(xVariable, yVariable, selectedCells, minTime, maxTime);

				output.append(format(numRows * numCols) + "\t");
				if(reportDuration) output.append(format(curGroup.duration) + "\t");
				if(reportDuration) output.append(format(curGroup.missingDuration) + "\t");
				if(reportEvents) output.append(format(curGroup.missingEvents) + "\t");
				if(reportEvents) output.append(format(curGroup.numEvents) + "\t");
				if(reportVisits) output.append(format(curGroup.numVisits) + "\t");
				if(reportRange) output.append(format(curGroup.meanRange) + "\t");
				if(reportRange) output.append(format(curGroup.overallRange) + "\t");
				if(reportDispersion) output.append(format(curGroup.dispersion) + "\t");
				if(reportEntropyMeasures) output.append(format(curGroup.durEntropy) + "\t");
				if(reportEntropyMeasures) output.append(format(curGroup.visitEntropy) + "\t");
				if(reportDurPerEvent) output.append(format(curGroup.durPerEvent) + "\t");
				if(reportDurPerVisit) output.append(format(curGroup.durPerVisit) + "\t");
				if(reportDurPerCell) output.append(format(curGroup.durPerCell) + "\t");
			}

			// all region measures
			if(reportRegions) {
				CellSet curRegion = selectedRegions;
				if(!reportTimeSegment) curGroup.takeMeasures(xVariable, yVariable, curRegion, 0, (int)Math.ceil(Trajectory.maxDuration));
				else curGroup.takeMeasures(xVariable, yVariable, curRegion, minTime, maxTime);

				output.append(curRegion.size() + "\t");
				if(reportDuration)
					output.append(format(curGroup.regionDuration) + "\t");
				if(reportEvents)
					output.append(format(curGroup.regionEvents) + "\t");
				if(reportVisits)
					output.append(format(curGroup.regionVisits) + "\t");
				if(reportRange)
					output.append(format(curGroup.regionMeanRange) + "\t");
				if(reportRange)
					output.append(format(curGroup.regionOverallRange) + "\t");
				if(reportDispersion)
					output.append(format(curGroup.regionDispersion) + "\t");
				if(reportDurPerEvent)
					output.append(format(curGroup.regionDurPerEvent) + "\t");
				if(reportDurPerVisit)
					output.append(format(curGroup.regionDurPerVisit) + "\t");
				if(reportDurPerCell)
				output.append(format(curGroup.regionDurPerCell) + "\t");
				if(reportFirstEntry)
					output.append(format(curGroup.regionFirstEntry) + "\t");
				if(reportLastExit)
					output.append(format(curGroup.regionLastExit) + "\t");
				if(reportReturnTime)
					output.append(format(curGroup.regionReturnTime) + "\t");
				if(reportReturnVisits)
					output.append(format(curGroup.regionReturnVisits) + "\t");
			}

			// transitional measures
			if(reportTransitions && reportTrasitionsReady) {
				if(!depCells.isEmpty() && !destCells.isEmpty()) {
					if(!reportTimeSegment) curGroup.takeTransitionMeasures(xVariable, yVariable, depCells, destCells, 0, (int)Math.ceil(Trajectory.maxDuration));
					else curGroup.takeTransitionMeasures(xVariable, yVariable, depCells, destCells, minTime, maxTime);
				}
				output.append(format(curGroup.TP) + "\t");
				output.append(format(curGroup.TE) + "\t");
			}

			output.append("\n");

			IOHandler.printToFile(output.toString());
		} else {
			if(!reportTimeSegment) visibleTrajectories.takeMeasures(xVariable, yVariable, selectedCells, 0, (int)Math.ceil(Trajectory.maxDuration)); // if we haven't printed the groups, but want individual measures, we have to take the measures here
			else visibleTrajectories.takeMeasures(xVariable, yVariable, selectedCells, minTime, maxTime);
		}

		// Write the measures for each trajectory, if told to
		if(reportIndividualTrajectories) {

			List sortedTrajectories = visibleTrajectories.getSorted();
			Iterator i2 = sortedTrajectories.iterator();

			while(i2.hasNext()) {

				Trajectory curTraj = (Trajectory) i2.next();

				// Print the filename
				output = new StringBuffer(curTraj.filename + "\t");

				// All trajectory variables
				Iterator j = Trajectory.getTrajectoryVariables().iterator();
				while(j.hasNext()) {
					output.append(curTraj.getValue((Variable)j.next()) + "\t");
				}


				output.append("1\t"); // Print the group size (1 trajectory in this case) -- Maintains the symmetry with the group display


				if(reportTimeSegment) {
					output.append(format(minTime) + "\t"); // start time of the current segment
					output.append(format(maxTime) + "\t"); // end time of the current segment
				}

				// All grid measures
				if(reportGrid) {

					output.append(format(numRows * numCols) + "\t");
					if(reportDuration) output.append(format(curTraj.duration) + "\t");
					if(reportDuration) output.append(format(curTraj.missingDuration) + "\t");
					if(reportEvents) output.append(format(curTraj.missingEvents) + "\t");
					if(reportEvents) output.append(format(curTraj.numEvents) + "\t");
					if(reportVisits) output.append(format(curTraj.numVisits) + "\t");
					// A single trajectory's range value fills both the RangeM and the RangeO
					// columns.
					if(reportRange) output.append(format(curTraj.cellRange) + "\t");
					if(reportRange) output.append(format(curTraj.cellRange) + "\t");
					if(reportDispersion) output.append(format(curTraj.dispersion) + "\t");
					if(reportEntropyMeasures) output.append(format(curTraj.durEntropy) + "\t");
					if(reportEntropyMeasures) output.append(format(curTraj.visitEntropy) + "\t");
					if(reportDurPerEvent) output.append(format(curTraj.durPerEvent) + "\t");
					if(reportDurPerVisit) output.append(format(curTraj.durPerVisit) + "\t");
					if(reportDurPerCell) output.append(format(curTraj.durPerCell) + "\t");
				}

				// all region measures
				if(reportRegions) {
					CellSet curRegion = selectedRegions;
					// Region measures are taken per trajectory just before they are printed.
					if(!reportTimeSegment) curTraj.takeMeasures(xVariable, yVariable, curRegion, 0, (int)Math.ceil(Trajectory.maxDuration));
					else curTraj.takeMeasures(xVariable, yVariable, curRegion, minTime, maxTime);

					output.append(curRegion.size() + "\t");
					if(reportDuration)
						output.append(format(curTraj.regionDuration) + "\t");
					if(reportEvents)
						output.append(format(curTraj.regionEvents) + "\t");
					if(reportVisits)
						output.append(format(curTraj.regionVisits) + "\t");
					if(reportRange)
						output.append(format(curTraj.regionRange) + "\t");
					if(reportRange)
						output.append(format(curTraj.regionRange) + "\t");
					if(reportDispersion)
						output.append(format(curTraj.regionDispersion) + "\t");
					if(reportDurPerEvent)
						output.append(format(curTraj.regionDurPerEvent) + "\t");
					if(reportDurPerVisit)
						output.append(format(curTraj.regionDurPerVisit) + "\t");
					if(reportDurPerCell)
					output.append(format(curTraj.regionDurPerCell) + "\t");
					if(reportFirstEntry)
						output.append(format(curTraj.regionFirstEntry) + "\t");
					if(reportLastExit)
						output.append(format(curTraj.regionLastExit) + "\t");
					if(reportReturnTime)
						output.append(format(curTraj.regionReturnTime) + "\t");
					if(reportReturnVisits)
						output.append(format(curTraj.regionReturnVisits) + "\t");
				}

				if(reportTransitions) {
					output.append(format(curTraj.TP) + "\t");
					output.append(format(curTraj.TE) + "\t");
				}

				output.append("\n");  // If we don't put the end of the line here they'll be no newline
				IOHandler.printToFile(output.toString());

			}

		}

		IOHandler.closeOutFile();

		System.out.println("Measures export finished.");

	}
	
	
	// formatting
	
	public String format(double number) {
		
		// Negative values mark missing data and print as missingValue, so -1 prints "--" by
		// default. Doubles go through the locale number format, so in an English locale 1234.5
		// prints as "1,234.5".
		if(number>=0){
			return nf.format(number);
		} else {
			return missingValue;
		}
		
	}

	public String format(int number) {
		
		// Integers skip the number format, so 12345 prints with no grouping.
		if(number>=0){
			return String.valueOf(number);
		} else {
			return missingValue;
		}
		
	}

}
