/*
 * Loads a text data file whose optional header defines trajectory and state variables, regions,
 * groups and analysis settings, builds the grid, filters, measures, regions and groups windows
 * from it, and writes the same format back on save. openDataFile parses the header and then either
 * passes the first two lines of an unconfigured file to createVariables or calls setUpWindow.
 * setUpWindow hands the positioned reader to the grid and runs createActions before addMenus,
 * since the menus wrap those actions. Most state is static and shared with GridWindow, Trajectory
 * and DyadEvent, and close() disposes the windows and resets that state before another file is
 * opened.
 */
package QuadeDor;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class QuadeDor_2 {

  /**
   * When true, every tool window gets its own copy of the menus. Preferences, Quit and About are
   * left out of the menus, and window titles omit " - QuadeDor".
   */
  static boolean macPlatform = false;

  /**
   * Computed once when the class is initialised, from macPlatform's starting value, so with false
   * it is 0, and later changes to macPlatform do not update it. It is the y coordinate of the top
   * row of windows and is subtracted from the grid window's height.
   */
  static int verticalBaseline = macPlatform ? 15 : 0;
  /**
   * Pixel gap between neighbouring windows when setUpWindow places them side by side. The filters
   * window sits at x 0 with width 250, which puts the grid and log windows at x 251.
   */
  static int interWindowSpace = 1;
  static int filtersWindowWidth = 250;
  /**
   * Width forced on the measures window after it is packed; its packed height is kept.
   */
  static int measuresWindowWidth = 280;

  /**
   * Milliseconds since the epoch, set as the first step of main; timeSinceStart subtracts it from
   * the current time.
   */
  static long startTime;

  /**
   * The application object, created on the event thread in main; quitDueToError calls quit through
   * it.
   */
  static QuadeDor_2 app;
  /**
   * Static so the action classes and the static helpers reach the current windows; close() sets
   * gridWindow, measures and filters back to null.
   */
  static GridWindow gridWindow;
	static MeasuresWindow measures;
  static FiltersWindow filters;

  /**
   * The working directory at startup. currentDir starts here and then follows the folder of each
   * file picked in a chooser.
   */
  static File userDir;
  static File currentDir;

  static PrintStream outStream;

  /**
   * Created in the constructor and disposed in close(). They are static, so constructing another
   * QuadeDor_2 replaces them.
   */
  protected static AboutBox aboutBox;
  protected static Preferences prefs;
  protected static LogWindow logWindow;
  protected static RegionsWindow regionsWindow;
  protected static GroupsWindow groupsWindow;

  protected Action newAction;
  protected Action openAction;
  protected Action closeAction;
  protected Action saveAction;
	protected Action saveAsAction;
  protected Action printAction;
	protected Action imageExportAction;
	protected Action measuresExportAction;
	protected Action aboutAction;
	protected Action preferencesAction;
	protected Action quitAction;

	protected Action colourAction;
	protected Action addFilterAction;
  protected Action resetFiltersAction;
  protected Action randomAction;
  protected Action diagonalAction;
  protected Action randomizeAction;
  protected Action xAxisAction;
	protected Action yAxisAction;
	protected Action filtersAction;
	protected Action measuresAction;
	protected Action squareCellsAction;
	protected Action arrowsAction;
	protected Action addGridMeasureAction;
	protected Action addRegionMeasureAction;
	protected Action transitionsAction;
	protected Action nodesAction;
	protected Action translucentAction;
	protected Action hollowAction;
	protected Action startNodeAction;
	protected Action missingAction;
	protected Action createRegionAction;
	protected Action showRegionsAction;
	protected Action deleteRegionsAction;
	protected Action renameRegionAction;
	protected Action createCellRegionsAction;
	protected Action createGroupAction;
	protected Action addToGroupAction;
	protected Action showGroupsAction;
	protected Action deleteGroupsAction;
	protected Action renameGroupAction;

	/**
	 * One xAxisActionClass and one yAxisActionClass per state variable, in the same order, built
	 * by createActions; addMenus walks both lists in step.
	 */
	protected List xAxisActions;
	protected List yAxisActions;

  protected JMenuBar mainMenuBar;
	protected JMenuBar filtersMenuBar;
	protected JMenuBar measuresMenuBar;
	protected JMenuBar logMenuBar;
	protected JMenuBar regionsMenuBar;
	protected JMenuBar groupsMenuBar;
	protected JMenu fileMenu;
	protected JMenu editMenu;
	protected JMenu filtersMenu;
	protected JMenu groupsMenu;
	protected JMenu layoutMenu;
	protected JMenu xAxisMenu;
	protected JMenu yAxisMenu;
	protected JMenu regionsMenu;
	protected JMenu measuresMenu;
	protected JMenu helpMenu;
	protected JMenu filtersFileMenu;
	protected JMenu filtersEditMenu;
	protected JMenu filtersFiltersMenu;
	protected JMenu filtersGroupsMenu;
	protected JMenu filtersLayoutMenu;
	protected JMenu filtersXAxisMenu;
	protected JMenu filtersYAxisMenu;
	protected JMenu filtersRegionsMenu;
	protected JMenu filtersMeasuresMenu;
	protected JMenu filtersHelpMenu;
	protected JMenu measuresFileMenu;
	protected JMenu measuresEditMenu;
	protected JMenu measuresFiltersMenu;
	protected JMenu measuresGroupsMenu;
	protected JMenu measuresLayoutMenu;
	protected JMenu measuresXAxisMenu;
	protected JMenu measuresYAxisMenu;
	protected JMenu measuresRegionsMenu;
	protected JMenu measuresMeasuresMenu;
	protected JMenu measuresHelpMenu;
	protected JMenu logFileMenu;
	protected JMenu logEditMenu;
	protected JMenu logFiltersMenu;
	protected JMenu logGroupsMenu;
	protected JMenu logLayoutMenu;
	protected JMenu logXAxisMenu;
	protected JMenu logYAxisMenu;
	protected JMenu logRegionsMenu;
	protected JMenu logMeasuresMenu;
	protected JMenu logHelpMenu;
	protected JMenu regionsFileMenu;
	protected JMenu regionsEditMenu;
	protected JMenu regionsFiltersMenu;
	protected JMenu regionsGroupsMenu;
	protected JMenu regionsLayoutMenu;
	protected JMenu regionsXAxisMenu;
	protected JMenu regionsYAxisMenu;
	protected JMenu regionsRegionsMenu;
	protected JMenu regionsMeasuresMenu;
	protected JMenu regionsHelpMenu;
	protected JMenu groupsFileMenu;
	protected JMenu groupsEditMenu;
	protected JMenu groupsFiltersMenu;
	protected JMenu groupsGroupsMenu;
	protected JMenu groupsLayoutMenu;
	protected JMenu groupsXAxisMenu;
	protected JMenu groupsYAxisMenu;
	protected JMenu groupsRegionsMenu;
	protected JMenu groupsMeasuresMenu;
	protected JMenu groupsHelpMenu;

  protected ResourceBundle resbundle;

  /**
   * The data file currently open, or the file last saved to. It is null before a file is chosen
   * and after close(), and saveState(false) writes back to it.
   */
  File openFile;
  /**
   * Set when the user changes something that would be lost. A completed save clears it, and
   * close() and quit(true) ask to save only while it is true.
   */
  static boolean somethingToSave = false;
	/**
	 * Path from the first command-line argument. The empty string means no argument was given, so
	 * main opens a file chooser instead.
	 */
	private static String inputFile = "";

  // Trajectory data reading stuff
  FileReader dataFileReader;
  /**
   * Reader over the open data file. openDataFile leaves it marked where the rows start, and
   * setUpWindow rewinds to that mark, hands the reader to the grid and closes it.
   */
  BufferedReader trajReader;

  /**
   * Folder of per-trajectory files, named after the data file without its last extension plus
   * "_trjs/". createVariables reads from it, and setUpWindow passes it to GridWindow.setupGrid.
   */
  String trajFolderName;

  /**
   * Set just before setUpWindow takes the first measures and cleared by close(). It is volatile,
   * so a thread other than the writer sees the latest value.
   */
  static volatile boolean readyToMeasure = false;
  /**
   * Set only after the first measures have been calculated in setUpWindow.
   */
  static boolean readyToTested = false;

  /**
   * Creates the about box, the preferences dialog and an empty grid window; the grid stays hidden
   * until setUpWindow fills it from a file.
   */
  public QuadeDor_2() {
    aboutBox = new AboutBox();
    prefs = new Preferences();
    gridWindow = new GridWindow();
  }

  /**
   * Records the start time, creates the log window and applies the platform look and feel. Then,
   * on the Swing event thread, it builds the application and opens either the file named by the
   * first argument or one chosen in a dialog.
   */
  public static void main(String[] args) {
    startTime = new Date().getTime();

    // Created before the try block, so it exists when openDataFile shows it. It sits at x 251, to
    // the right of the filters column, and y 580, below the grid window, which ends at y 550.
    logWindow = new LogWindow(filtersWindowWidth + interWindowSpace, 580);

    try {
      userDir = new File(System.getProperty("user.dir"));
      currentDir = userDir;

      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      String javaVersion = System.getProperty("java.version");
      // Dynamic layout, which relays out a window while it is being resized, is switched on only
      // for Java versions reported as 1.4.
      if (javaVersion.startsWith("1.4")) {
        Toolkit.getDefaultToolkit().setDynamicLayout(true);
      }

			// Only the first argument is used; any further arguments are ignored.
			if (args.length >= 1) {
			  inputFile = args[0];
			}

      // The application and its windows are created on the event dispatch thread, as Swing
      // requires, after main has already returned from this call.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          app = new QuadeDor_2();
          if (app.openFile == null) {
						if (inputFile.equals("")) {
							// A cancelled chooser passes null here, and openDataFile then ends the
							// program.
							app.openDataFile(selectInputFile());
						}
						else {
							System.out.println("QuadeDor Starting with input file : " + inputFile);
							// Made absolute so that getParent() returns a folder even for a bare
							// name such as data.gwf. Otherwise openDataFile would build the
							// trajectory folder path from a null parent.
							app.openDataFile(new File(inputFile).getAbsoluteFile());
						}
          }
        }
      });

    }
    catch (Throwable thrown) {
      // Only failures raised before invokeLater returns reach this handler, such as a look and
      // feel that cannot be loaded. Errors inside the queued run() are not caught here.
      thrown.printStackTrace();
      quitDueToError(thrown.getMessage());
    }
  }

  /**
   * Parses the header of a data file and then hands off to createVariables for a file without a
   * configuration section, or to setUpWindow for a file with one. A null file ends the program at
   * once, with no save prompt. Any IOException from reading or from a malformed definition is
   * fatal through quitDueToError.
   */
  public void openDataFile(File file) {
    openFile = file;
    logWindow.setVisible(true);
    if (openFile == null) {
      System.out.println("No file selected for opening.  Quitting...");
      quit(false);
    }
    else {
      try {
        String fileName = openFile.getName();
        // The folder name drops only the last extension. /data/run1.gwf gives /data/run1_trjs/,
        // a.b.gwf gives a.b_trjs/, and a name with no dot keeps the whole name, so /data/run1 also
        // gives /data/run1_trjs/.
        int indexOfLastDot = fileName.lastIndexOf(".");
        if (indexOfLastDot >= 0) {
          trajFolderName = openFile.getParent() + "/" + fileName.substring(0, indexOfLastDot) + "_trjs/";
        }
        else {
          trajFolderName = openFile.getParent() + "/" + fileName + "_trjs/";
        }

        // A freshly opened file starts with nothing to save, even though reading it sets up
        // variables and settings.
        somethingToSave = false;
        boolean configured = false;
        System.out.println("Opening " + fileName + "...");
        dataFileReader = new FileReader(openFile);
        trajReader = new BufferedReader(dataFileReader);
        if (trajReader == null) {
          throw new IOException("Unable to open " + fileName);
        }
        else {
          // State variable definitions start from a new, empty list for each file, so those from a
          // previously opened file are not kept.
          DyadEvent.stateVars = new ArrayList();
          // Marks the start of the file so a file without a <QuadeDor> header can be rewound and
          // read as an old-style file from its first line. BufferedReader keeps a mark only while
          // no more than 500 characters are read past it, so the lines read before the matching
          // reset() must fit within that limit.
          trajReader.mark(500);
          String line = trajReader.readLine();
          // The header test ignores case but needs the tag at the very start of the line, with no
          // leading spaces.
          if (line.toLowerCase().startsWith("<quadedor>")) {
            line = trajReader.readLine();
            // Only the line right after the header is checked for the configuration tag. Without
            // it, configured stays false, which sends the file to createVariables below.
            if (line.toLowerCase().startsWith("<config>")) {
              configured = true;
              // Each configuration line up to the closing tag, in any case, is handled in turn;
              // the closing line itself is consumed and not parsed.
              while (!(line = trajReader.readLine()).toLowerCase().startsWith("</config>")) {
                // Fields may be separated by tabs or commas. A run of separators counts as one, so
                // empty fields are skipped rather than read as blanks.
                StringTokenizer st = new StringTokenizer(line, "\t,");
                if (!st.hasMoreTokens()) continue; // skip blank lines
                else if (line.toLowerCase().startsWith("region\t")) {
                  RegionsWindow.regionDefinitions.append(line + "\n");
                }
								else if (line.toLowerCase().startsWith("group\t")) {
									GroupsWindow.groupDefinitions.append(line + "\n");
								}
                else {
                  // The keyword in the first field ignores case, but the type in the second field
                  // is compared exactly, so it must be lower case: "ordinal" works, "Ordinal" does
                  // not. A setting line with no value throws NoSuchElementException from the
                  // tokenizer rather than an IOException.
                  String firstToken = st.nextToken().trim().toLowerCase();
                  // A definition needs at least a kind, a type and a name. Trajectory, identifier
                  // and attribute are all handled alike as trajectory variables, while state makes
                  // a state variable.
                  if (firstToken.equals("trajectory") || firstToken.equals("identifier") || firstToken.equals("attribute") || firstToken.equals("state")) {
                    // Read a variable definition
                    String variableKind = firstToken;
                    String variableType = st.nextToken().trim();
                    String variableName = st.nextToken().trim();
                    if (variableKind.equals("trajectory") || variableKind.equals("identifier") || variableKind.equals("attribute")) {
                      // trajectory variable config line
                      if (variableType.equals("integer") || variableType.equals("ordinal")) {
                        // For a trajectory integer variable the range is optional: both bounds or
                        // neither are accepted, but a minimum without a maximum is an error. For
                        // example, trajectory, ordinal, Age, 18, 65 gives the range 18 to 65.
                        if (st.hasMoreTokens()) {
                          String variableMin = st.nextToken().trim();
                          if (st.hasMoreTokens()) {
                            String variableMax = st.nextToken().trim();
                            Trajectory.addTrajectoryVariable(new IntVariable(variableName, Integer.parseInt(variableMin), Integer.parseInt(variableMax)));
                          } else {
                            throw new IOException("Missing maximum value for variable " + variableName);
                        }
                        }
                        else {
                          Trajectory.addTrajectoryVariable(new IntVariable(variableName));
                        }
                      }
                      else if (variableType.equals("string") || variableType.equals("categorical")) {
                        // When values are listed, the variable is flagged nonCanonicallyOrdered
                        // and the values are added in file order, each through valueOf;
                        // fixValues() runs once all are in. With no values listed, the variable is
                        // added as it is.
                        StringVariable stringVar = new StringVariable(variableName);
                        if (st.hasMoreTokens()) {
                          stringVar.nonCanonicallyOrdered = true;
                          while (st.hasMoreTokens()) {
                            stringVar.addValue(stringVar.valueOf(st.nextToken().trim()));
                          }
                          stringVar.fixValues();
                        }
                        Trajectory.addTrajectoryVariable(stringVar);
                      }
                      else {
                        throw new IOException("Unsupported variable type: " + variableType);
                      }
                    }
                    else if (variableKind.equals("state")) {
                      // state variable config line
                      if (variableType.equals("integer") || variableType.equals("ordinal")) {
                        if (st.hasMoreTokens()) {
                          // A bound that is not a number throws NumberFormatException, which the
                          // IOException handler at the end does not catch.
                          int min = Integer.parseInt(st.nextToken().trim());
                          if (st.hasMoreTokens()) {
                            int max = Integer.parseInt(st.nextToken().trim());
                            if (st.hasMoreTokens()) {
                              List labels = new ArrayList();
                              while (st.hasMoreTokens()) {
                                String curLabel = st.nextToken().trim();
                                // Each new label is compared with every earlier one, and a repeat
                                // aborts loading.
                                Iterator labelIterator = labels.iterator();
                                while (labelIterator.hasNext()) {
                                  if (curLabel.equals(labelIterator.next())) {
                                    throw new IOException("Duplicate labels for state variable " + variableName + ": " + curLabel);
                                  }
                                }
                                labels.add(curLabel);
                              }
                              // There must be at least one label per value in the range, that is
                              // max - min + 1 or more. With min 1 and max 3, three labels pass and
                              // two fail; extra labels beyond that are accepted and passed on.
                              if (labels.size() > max - min) {
                                String[] variableLabels = new String[labels.size()];
                                labels.toArray(variableLabels);
                                DyadEvent.addStateVariable(new IntVariable(variableName, min, max, variableLabels));
                              }
                              else {
                                throw new IOException("Missing labels for variable " + variableName);
                              }
                            }
                            else {
                              DyadEvent.addStateVariable(new IntVariable(variableName, min, max));
                            }
                          } else {
                            throw new IOException("Missing maximum value for variable " + variableName);
                          }
                        } else {
                          throw new IOException("Missing minimum value for variable " + variableName);
                        }
                      }
                      else if (variableType.equals("string") || variableType.equals("categorical")) {
                        // Unlike a trajectory string variable, a state string variable must list
                        // its values; a bare name is an error.
                        StringVariable stringVar = new StringVariable(variableName);
                        if (st.hasMoreTokens()) {
                          stringVar.nonCanonicallyOrdered = true;
                          while (st.hasMoreTokens()) {
                            stringVar.addValue(stringVar.valueOf(st.nextToken().trim()));
                          }
                          stringVar.fixValues();
                          DyadEvent.addStateVariable(stringVar);
                        } else {
                          throw new IOException("Must specify values for variable " + variableName);
                        }
                      }
                      else {
                        throw new IOException("Unsupported variable type: " + variableType);
                      }
                    }
                  }
                  else if (firstToken.equals("minreturns")) { Trajectory.minReturns = Integer.parseInt(st.nextToken().trim()); }
                  else if (firstToken.equals("maxreturntime")) { Trajectory.maxReturnTime = Double.parseDouble(st.nextToken().trim()); }
                  else if (firstToken.equals("maxreturnvisits")) { Trajectory.maxReturnVisits = Integer.parseInt(st.nextToken().trim()); }
                  else if (firstToken.equals("mineventduration")) { Trajectory.minEventDuration = Double.parseDouble(st.nextToken().trim()); }
                  else if (firstToken.equals("mincellduration")) { Trajectory.minCellDuration = Double.parseDouble(st.nextToken().trim()); }
                  else if (firstToken.equals("missingvaluesymbol")) { GridWindow.missingValue = st.nextToken().trim(); }
                  else if (firstToken.equals("transitionsrelativeto")) {
                    // The value is lowercased, so Onsets and OFFSETS are both accepted; anything
                    // else aborts loading.
                    String onsetsOffsetsString = st.nextToken().trim().toLowerCase();
                    if (onsetsOffsetsString.equals("onsets")) {
                      Trajectory.onsetRelativeTrans = true;
                    }
                    else if (onsetsOffsetsString.equals("offsets")) {
                      Trajectory.onsetRelativeTrans = false;
                    }
                    else {
                      throw new IOException("Invalid configuration symbol: " + onsetsOffsetsString);
                    }
                  }
                  else if (firstToken.equals("transbinsize")) { Trajectory.transBinSize = Integer.parseInt(st.nextToken().trim()); }
                  else if (firstToken.equals("transnumbins")) { Trajectory.transNumBins = Integer.parseInt(st.nextToken().trim()); }
                  else { throw new IOException("Invalid configuration symbol: " + firstToken); }
                }
              }
            }
            // After the configuration, or after the line that followed the header when there is
            // none, the mark is moved past each blank line. It ends just before the first
            // non-blank line, which is then tested for the trajectories tag.
            trajReader.mark(500);
            while (!(new StringTokenizer(line = trajReader.readLine(), "\t")).hasMoreTokens()) {
              trajReader.mark(500);
            }
          }
          // With no <Trajectories> tag, this rewinds to the last mark so the line just read is
          // read again. For a file with no <QuadeDor> header, that is the very first line of the
          // file.
          if (!line.toLowerCase().startsWith("<trajectories>")) {
            // Didn't find <Trajectories> tag; either we're reading an old-style file
            // or else file is malformed
            trajReader.reset();
          }
          else {
            // The mark now sits just after the <Trajectories> line, so a later rewind starts at
            // the first trajectory row.
            trajReader.mark(500);
          }
          // For an unconfigured file, the line at the mark is taken as column names and the next
          // line as the first row of values, and variable types are guessed from them.
          if (!configured) {
            // We have an old-style configuration file; send it off to the
            // Variable Creation Dialog which will read it and set up the
            // variables in a generic way

            createVariables(trajReader.readLine(), trajReader.readLine());
          }
          else {
            // We have a config file with all the variables defined in it; set up the window
            setUpWindow();
          }
        }
      }
      catch (IOException ex) {
        // An I/O error, a malformed definition or an unreadable file ends the program once the
        // error dialog is dismissed.
        ex.printStackTrace();
        quitDueToError(ex.getMessage());
      }
    }
  }

  /**
   * Guesses variable names and types from an old-style file and opens VariableCreationDialog with
   * them. Each column of the data line becomes a trajectory variable, except the one named
   * filename in any case, whose value names a file in trajFolderName. That file's first two lines
   * give the state variable columns. A value that parses as an int marks a column Ordinal, and
   * anything else Categorical. If the file cannot be read, the dialog opens with no suggestions.
   */
  public void createVariables(String nameLine, String valueLine) {
    // Names and values are paired by position. Tabs that run together count as one separator, so
    // an empty cell shifts later values left, and the value line needs at least as many fields as
    // the name line.
    StringTokenizer nameTokenizer = new StringTokenizer(nameLine, "\t");
    StringTokenizer valueTokenizer = new StringTokenizer(valueLine, "\t");

    Vector trajVarNames = new Vector();
    Vector trajVarTypes = new Vector();

    String trjFile = null;

    while (nameTokenizer.hasMoreTokens()) {
      String curName = nameTokenizer.nextToken().trim();
      String curValue = valueTokenizer.nextToken().trim();
      // For example, names Dyad, Age and Filename with values d01, 34 and d01.trj make Dyad
      // Categorical, Age Ordinal and d01.trj the trajectory file.
      if (!curName.toLowerCase().equals("filename")) {
        trajVarNames.add(curName);
        try {
          Integer.parseInt(curValue);
          trajVarTypes.add("Ordinal");
        }
        catch (NumberFormatException nFE) {
          trajVarTypes.add("Categorical");
        }
      }
      else {
        trjFile = curValue;
      }
    }

    try {
      // A file that cannot be opened throws FileNotFoundException, an IOException, which sends
      // control to the dialog without suggestions.
      FileReader dataFileReader = new FileReader(trajFolderName + trjFile);

      if (dataFileReader == null) {
        throw new IOException("Unable to open " + trjFile);
      }
      BufferedReader br = new BufferedReader(dataFileReader);

      // Only the header line and the first event line of the trajectory file are read, and both
      // readers are closed right after.
      nameTokenizer = new StringTokenizer(br.readLine(), "\t");
      valueTokenizer = new StringTokenizer(br.readLine(), "\t");

      br.close();
      dataFileReader.close();

      Vector stateVarNames = new Vector();
      Vector stateVarTypes = new Vector();

      while (nameTokenizer.hasMoreTokens()) {
        String curName = nameTokenizer.nextToken().trim();
        String curValue = valueTokenizer.nextToken().trim();
        // Onset, colour and color columns are skipped ignoring case, as is any column whose name
        // ends in " POS", a suffix test that is case-sensitive. The remaining columns become state
        // variable suggestions, typed the same way as above.
        if (!curName.toLowerCase().equals("onset") && !curName.toLowerCase().equals("colour") && !curName.toLowerCase().equals("color") && !curName.endsWith(" POS")) {
          stateVarNames.add(curName);
          try {
            Integer.parseInt(curValue);
            stateVarTypes.add("Ordinal");
          }
          catch (NumberFormatException nFE) {
            stateVarTypes.add("Categorical");
          }
        }
      }
      // Each type list lines up with its name list index by index, trajectory and state alike.
      new VariableCreationDialog(gridWindow, "Define Variables", trajVarTypes, trajVarNames, stateVarTypes, stateVarNames);
    }
    catch (IOException ioEx) {
      new VariableCreationDialog(gridWindow, "Define Variables");
    }

  }

  /**
   * Builds every window once the variables exist. The grid reads the trajectory rows from
   * trajReader, the tool windows are created around it, actions and menus are added, and the
   * windows are placed. Then the default layout and axes are chosen and the first measures are
   * calculated before anything is shown. An IOException, such as a reset after the mark was lost,
   * is fatal.
   */
  public void setUpWindow() {
    try {
      if (trajReader == null) {
        close(false);
      }
      // Rewinds to the mark openDataFile left, so the grid reads from there. In a configured file
      // that is just after <Trajectories>; in an old-style file it is the line that was read as
      // column names, so the two lines createVariables consumed are read again.
      trajReader.reset();
      if (openFile != null) {
        String title = openFile.getName();
        if (macPlatform) {
          gridWindow.setTitle(title);
        }
        else {
          // Off macPlatform the title is the file name followed by the program name, the same form
          // saveState uses.
          gridWindow.setTitle(title + " - QuadeDor");
        }
        gridWindow.setupGrid(trajReader, trajFolderName);  // This makes new Trajectory
        // objects for each row in the data file, assigning nodes in the grid
        // to each trajectory with which they are identified.

        System.out.println("Initializing nodes...");
        gridWindow.updateNodes(); // This sets up the initial histograms for trajectories
        System.out.println("Nodes initialized.");

        // FiltersWindow is created only after the grid holds its trajectories and nodes, and it is
        // given the grid window.
        filters = new FiltersWindow(gridWindow);

        // The measures window is held by GridWindow as a static field; this keeps a second
        // reference to it for the action classes.
        measures = GridWindow.measures;

        regionsWindow = new RegionsWindow(gridWindow);

        groupsWindow = new GroupsWindow(gridWindow);

        // createActions must run first, because it needs the state variables already defined and
        // addMenus wraps the actions it creates. addMenus also needs every tool window to exist,
        // since on macPlatform it installs a menu bar on each.
        createActions();
        addMenus();

        gridWindow.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        // Closing the grid window goes through quit(true), which may ask to save and keeps the
        // program open if the user cancels. The default close is disabled so the frame is not
        // closed behind the prompt.
        gridWindow.addWindowListener(new WindowAdapter() {
          public void windowClosing(WindowEvent e) {
            quit(true);
          }
        });

        gridWindow.setLocation(filtersWindowWidth + interWindowSpace, verticalBaseline);
        // The height is 550 less the baseline, so the bottom edge of the grid window is at y 550
        // whatever the baseline is.
        gridWindow.setSize(480, 550 - verticalBaseline);
        gridWindow.squareCells();

        filters.setResizable(true);
        // pack() sets the height from the content, and the width is then forced to 250 while the
        // packed height is kept.
        filters.pack();
        filters.setLocation(0, verticalBaseline);
        filters.setSize(filtersWindowWidth, filters.getSize().height);

        // Read after squareCells(), so the measures window is placed against the grid's width as
        // it stands then. With the 480-pixel width set above unchanged, its x is 250 + 1 + 480 + 1
        // = 732.
        int gridWindowWidth = gridWindow.getSize().width;

        measures.setLocation(filtersWindowWidth + interWindowSpace + gridWindowWidth + interWindowSpace, verticalBaseline);
        measures.pack();
        measures.setSize(measuresWindowWidth, measures.getSize().height);
        measures.setResizable(true);

				// The regions and groups windows go at x 0, below the filters window, but no lower
				// than 600 minus their height. For example, a 400-pixel filters window and a
				// 300-pixel regions window give min(300, 401) = 300. The height is read before
				// pack(), so the limit uses the size the window had before packing.
				regionsWindow.setLocation(0, Math.min(600 - regionsWindow.getSize().height, verticalBaseline + filters.getSize().height + interWindowSpace));
				regionsWindow.pack();

				groupsWindow.setLocation(0, Math.min(600 - groupsWindow.getSize().height, verticalBaseline + filters.getSize().height + interWindowSpace));
				groupsWindow.pack();

        // doClick fires the first layout item, Random Layout, so the grid gets layout 0 and
        // Randomize Nodes is enabled. The axis items below are only marked with setSelected, which
        // fires no action.
        layoutMenu.getItem(0).doClick();
        xAxisMenu.getItem(0).setSelected(true);
        if (macPlatform) {
          filtersXAxisMenu.getItem(0).setSelected(true);
					measuresXAxisMenu.getItem(0).setSelected(true);
					logXAxisMenu.getItem(0).setSelected(true);
					regionsXAxisMenu.getItem(0).setSelected(true);
					groupsXAxisMenu.getItem(0).setSelected(true);
        }
        // Y uses the second state variable when there is more than one, so X and Y start on
        // different variables; with a single variable both use it. The mac menus reuse the index
        // computed from the main Y menu, since every Y menu holds the same items in the same
        // order.
        yAxisMenu.getItem(yAxisMenu.getItemCount() > 1 ? 1 : 0).setSelected(true);
        if (macPlatform) {
          filtersYAxisMenu.getItem(yAxisMenu.getItemCount() > 1 ? 1 : 0).setSelected(true);
					measuresYAxisMenu.getItem(yAxisMenu.getItemCount() > 1 ? 1 : 0).setSelected(true);
					logYAxisMenu.getItem(yAxisMenu.getItemCount() > 1 ? 1 : 0).setSelected(true);
					regionsYAxisMenu.getItem(yAxisMenu.getItemCount() > 1 ? 1 : 0).setSelected(true);
					groupsYAxisMenu.getItem(yAxisMenu.getItemCount() > 1 ? 1 : 0).setSelected(true);
        }

        // Set before takeMeasures runs, while readyToTested is set only after the measures are
        // done.
        readyToMeasure = true;
        gridWindow.setGridTitle();
        System.out.println("Calculating measures...");
        GridWindow.takeMeasures();
        System.out.println("Measures calculated.");
        readyToTested = true;
        // Windows appear only after the measures are calculated: the grid first, then the filters
        // and measures windows.
        gridWindow.setVisible(true);

        showFilters();
        showMeasures();

				System.out.println("Select one or more trajectories using filters, then choose ");
				System.out.println("\"Show Event Nodes\" and/or \"Show Transitions\" under the Grid menu.");
      }
      // Both readers are closed whether or not a file was open.
      trajReader.close();
      dataFileReader.close();
    }
    catch (IOException ex) {
      ex.printStackTrace();
      quitDueToError(ex.getMessage());
    }
  }

  /**
   * Records whether there are unsaved changes; the layout and colour actions below call it with
   * true.
   */
  public static void setSomethingToSave(boolean sts) {
    somethingToSave = sts;
  }

  /**
   * Shows the message in a modal error dialog over the grid window, then exits through quit(false)
   * without a save prompt, so it does not return.
   */
  public static void quitDueToError(String msg) {
    JOptionPane.showMessageDialog(gridWindow,
                                  "QuadeDor must quit now due to an error.\n\n" + msg + "\n\n" +
                                  "See the file gw_run_log.txt for more information.\n" +
                                  "Send bug reports to <bugs@support.example>", "Error", JOptionPane.ERROR_MESSAGE);
                                  app.quit(false);
  }

  /**
   * Returns false when the user chooses Cancel in the save prompt, or Yes and then cancels the Save
   * As chooser. Yes saves through Save As and then closes; No, dismissing the prompt, or no prompt
   * at all closes without saving. The prompt appears only with confirmSave, an existing grid window
   * and unsaved changes. On close, every window is disposed and the GridWindow, Trajectory and
   * DyadEvent static state is reset.
   */
  public boolean close(boolean confirmSave) {
    int response;
    // gridWindow is tested first, so after an earlier close() no prompt appears and the method
    // goes straight to cleanup.
    if (gridWindow != null && confirmSave && somethingToSave) {
      response = JOptionPane.showConfirmDialog(gridWindow,"Do you want to save first?");
    }
    else {
      response = JOptionPane.NO_OPTION;
    }
    if (response == JOptionPane.YES_OPTION) {
      saveState(true);
      // saveState(File) clears somethingToSave when it writes, so a flag still true here means the
      // Save As chooser was cancelled, and the close is cancelled with it.
      if (somethingToSave) response = JOptionPane.CANCEL_OPTION;
    }
    if (response != JOptionPane.CANCEL_OPTION) {
      if (logWindow != null) {
        logWindow.dispose();
      }
      if (aboutBox != null) {
        aboutBox.dispose();
      }
      if (prefs != null) {
        prefs.dispose();
      }
      if (gridWindow != null) {
				// The measures window is reached through GridWindow's static field and disposed
				// before the grid window.
				if (GridWindow.measures != null) {
          GridWindow.measures.dispose();
        }
        gridWindow.dispose();
      }
      if (filters != null) {
        filters.dispose();
      }
			if (regionsWindow != null) {
				regionsWindow.dispose();
			}
			// The configuration buffers are emptied so that the region and group lines of the next
			// file are not added to these.
			RegionsWindow.regionDefinitions = new StringBuffer("");
			if (groupsWindow != null) {
				groupsWindow.dispose();
			}
			GroupsWindow.groupDefinitions = new StringBuffer("");
      measures = null;
      filters = null;
      gridWindow = null;
      GridWindow.init();
      Trajectory.init();
      DyadEvent.init();
      openFile = null;
      somethingToSave = false;
      readyToMeasure = false;
      return true;
    }
    return false;
  }

	/**
	 * With saveAs false, this writes to the current file only when there are unsaved changes and
	 * does nothing otherwise. A file never saved that has pending changes, or saveAs true, goes
	 * through a chooser. A name without the .gwf ending gets it appended: run1 becomes run1.gwf
	 * and run1.gwf is kept, but the test is case-sensitive, so run1.GWF becomes run1.GWF.gwf.
	 * Cancelling writes nothing and leaves somethingToSave as it was.
	 */
	public void saveState(boolean saveAs) {
			if (saveAs || (openFile == null && somethingToSave)) {
				File file = selectOutputFile();
				if (file != null) {
					if (file.getPath().endsWith(".gwf")) {
						saveState(file);
					}
					else {
						saveState(new File(file.getPath() + ".gwf"));
					}
				}
			}
			else if (somethingToSave) {
				saveState(openFile);
			}
	}

  /**
   * Writes the whole state in the layout openDataFile reads: a configuration section with variable
   * definitions, groups, regions and settings, then the trajectory rows, and then the
   * per-trajectory files in the _trjs folder beside it. The file becomes the open file and the
   * window title changes before anything is written; a null file does nothing.
   */
  public void saveState(File file) {
    if (file != null) {
      openFile = file;
      System.out.println("Saving to " + openFile.getPath() + "...");
      String openFileName = openFile.getName();
      if (macPlatform) {
        gridWindow.setTitle(openFileName);
      }
      else {
        gridWindow.setTitle(openFileName + " - QuadeDor");
      }

      NumberFormat nf = NumberFormat.getInstance(Locale.US);
      nf.setGroupingUsed(false);
      StringBuffer output = new StringBuffer("");

      output.append("<QuadeDor>\n");
      output.append("<Config>\n");

			// Trajectory variables come first, one line each, and every field, the last included,
			// is followed by a tab, which the reader's tokenizer ignores. An IntVariable is always
			// written as ordinal with its min and max, for example trajectory, ordinal, Age, 18,
			// 65, each followed by a tab.
			Iterator trajectoryIterator = Trajectory.getTrajectoryVariables().iterator();
			while (trajectoryIterator.hasNext()) {
        Variable curVariable = (Variable) trajectoryIterator.next();
				output.append("trajectory\t");
        if (curVariable instanceof IntVariable) {
          output.append("ordinal\t");
          output.append(curVariable.label + "\t");
          output.append(curVariable.minValue() + "\t");
          output.append(curVariable.maxValue() + "\t");
        }
        else if (curVariable instanceof StringVariable) {
          output.append("categorical\t");
          output.append(curVariable.label + "\t");
          Vector varValues = curVariable.getValues();
          Iterator valueIterator = varValues.iterator();
          while (valueIterator.hasNext()) {
            output.append((String) valueIterator.next() + "\t");
          }
        }
  			output.append("\n");
			}

			Iterator stateIterator = DyadEvent.getStateVariables().iterator();
			while (stateIterator.hasNext()) {
        Variable curVariable = (Variable) stateIterator.next();
				output.append("state\t");
        // A state IntVariable flagged saveLabelsNotValues is written as categorical with a label
        // per value, so on the next open it is read back as a string variable, not an integer one.
        if (curVariable instanceof IntVariable) {
          if (curVariable.saveLabelsNotValues) {
            output.append("categorical\t");
          }
          else {
            output.append("ordinal\t");
          }
          output.append(curVariable.label + "\t");
          if (curVariable.saveLabelsNotValues) {
            // getLabel is given each stored value in turn, so the labels come out in the order of
            // the values.
            Vector varValues = curVariable.getValues();
            Iterator valueIterator = varValues.iterator();
            while (valueIterator.hasNext()) {
              output.append(curVariable.getLabel((Comparable) valueIterator.next()) + "\t");
            }
          }
          else {
            output.append(curVariable.minValue() + "\t");
            output.append(curVariable.maxValue() + "\t");
          }
				}
        else if (curVariable instanceof StringVariable) {
          output.append("categorical\t");
          output.append(curVariable.label + "\t");
          Vector varValues = curVariable.getValues();
          Iterator valueIterator = varValues.iterator();
          while (valueIterator.hasNext()) {
            output.append(curVariable.getLabel((Comparable) valueIterator.next()) + "\t");
          }
        }
  			output.append("\n");
			}

			// Group and region lines come from the toString() output of their windows, groups
			// first. openDataFile collects each kind into its own buffer, so their order among the
			// configuration lines does not matter.
			output.append(QuadeDor_2.groupsWindow.toString());

			output.append(QuadeDor_2.regionsWindow.toString());

      // The settings use the keys openDataFile recognises; it compares keys ignoring case, so the
      // capitalised spellings here read back.
      output.append("MinReturns\t" + Trajectory.minReturns + "\n");
      // The NumberFormat writes a point and no grouping, as the reader parses them, and keeps at
      // most three fraction digits, so 0.12345 is written as 0.123.
      output.append("MaxReturnTime\t" + nf.format(Trajectory.maxReturnTime) + "\n");
      output.append("MaxReturnVisits\t" + Trajectory.maxReturnVisits + "\n");
      output.append("MinEventDuration\t" + nf.format(Trajectory.minEventDuration) + "\n");
      output.append("MinCellDuration\t" + nf.format(Trajectory.minCellDuration) + "\n");
      output.append("MissingValueSymbol\t" + GridWindow.missingValue + "\n");
      output.append("TransitionsRelativeTo\t" + (Trajectory.onsetRelativeTrans ? "onsets" : "offsets") + "\n");
      output.append("TransBinSize\t" + Trajectory.transBinSize + "\n");
      output.append("TransNumBins\t" + Trajectory.transNumBins + "\n");

      output.append("</Config>\n");
      output.append("<Trajectories>\n");

      output.append(GridWindow.allTrajectories.saveString());

      output.append("</Trajectories>\n");
      output.append("</QuadeDor>\n");

      // The configuration and trajectory text is written in one go through IOHandler, which is
      // opened on the file, printed to and closed, in that order.
      IOHandler.openOutFile(openFile);
      IOHandler.printToFile(output.toString());
      IOHandler.closeOutFile();

      // The folder is rebuilt from the saved name, so /data/run2.gwf gives /data/run2_trjs/. This
      // is a local variable, so the trajFolderName field keeps the folder of the file that was
      // opened.
      int lastIndexOfDot = openFileName.lastIndexOf(".");
      String trajFolderName;
      if (lastIndexOfDot >= 0) {
        trajFolderName = openFile.getParent() + "/" + openFileName.substring(0, lastIndexOfDot) + "_trjs/";
      }
      else {
        trajFolderName = openFile.getPath() + "_trjs/";
      }
      gridWindow.saveTrajectories(trajFolderName);

      // Cleared only after the trajectory files have also been written; close() relies on this
      // flag to tell a completed Save As from a cancelled one.
      somethingToSave = false;
      System.out.println("Save finished.");
    }
  }

  /**
   * Opens a chooser at currentDir with no parent window and returns the chosen file, or null on
   * cancel. A choice also moves currentDir to that file's folder for the next chooser.
   */
  public static File selectInputFile() {
    JFileChooser fc = new JFileChooser(currentDir);

    fc.setDialogTitle("QuadeDor: Open GWF file");
    if (fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
      currentDir = fc.getSelectedFile().getParentFile();
      return fc.getSelectedFile();
    }
    else {
      return null;
    }
  }

  /**
   * Like selectOutputFile(), but the chooser starts at the given name inside currentDir; it
   * returns null on cancel.
   */
  public static File selectOutputFile(String filename) {
    JFileChooser fc = new JFileChooser(currentDir.getPath() + "/" + filename);

    if (fc.showSaveDialog(gridWindow) == JFileChooser.APPROVE_OPTION) {
      currentDir = fc.getSelectedFile().getParentFile();
      return fc.getSelectedFile();
    }
    else {
      return null;
    }
  }

  /**
   * Save chooser over the grid window, starting at currentDir. It returns the chosen file, which
   * need not exist yet, or null on cancel, and moves currentDir to that file's folder.
   */
  public static File selectOutputFile() {
    JFileChooser fc = new JFileChooser(currentDir);

    if (fc.showSaveDialog(gridWindow) == JFileChooser.APPROVE_OPTION) {
      currentDir = fc.getSelectedFile().getParentFile();
      return fc.getSelectedFile();
    }
    else {
      return null;
    }
  }

	public void about() {
		aboutBox.setVisible(true);
	}

	public void preferences() {
		prefs.setVisible(true);
	}

  /**
   * With confirmSave, the program exits only if close() succeeds, so a cancelled save prompt keeps
   * it running. Without it, the program exits at once, with no save and no disposal of windows.
   */
  public void quit(boolean confirmSave) {
    if (confirmSave) {
      if (close(confirmSave)) {
        System.exit(0);
      }
    }
    else {
      System.exit(0);
    }
  }

  /**
   * setVisible makes the window visible, and show() also brings it to the front if it already was.
   */
  public void showFilters() {
    filters.setVisible(true);
    filters.show();
  }

  public void hideFilters() {
    filters.setVisible(false);
  }

  /**
   * Uses the measures window through GridWindow's static field, the same object setUpWindow stored
   * in measures.
   */
  public void showMeasures() {
    GridWindow.measures.setVisible(true);
    GridWindow.measures.show();
  }

	public void hideMeasures() {
	  GridWindow.measures.setVisible(false);
	}


  /**
   * Builds one Action per menu command. addMenus puts each action into the menus of every window
   * that has a bar, so enabling, disabling or renaming an action changes every item that shows it.
   * Accelerators use the platform's menu shortcut modifier, for example Ctrl+O or Cmd+O for Open.
   */
  public void createActions() {
    int shortcutKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

    openAction = new openActionClass("Open...", KeyStroke.getKeyStroke(KeyEvent.VK_O, shortcutKeyMask));
    closeAction = new closeActionClass("Close", KeyStroke.getKeyStroke(KeyEvent.VK_W, shortcutKeyMask));
    saveAction = new saveActionClass("Save", KeyStroke.getKeyStroke(KeyEvent.VK_S, shortcutKeyMask));
    saveAsAction = new saveAsActionClass("Save As...");
    imageExportAction = new imageExportActionClass("Export Image...");
    measuresExportAction = new measuresExportActionClass("Export Measures...");
    // These three fields stay null on macPlatform, and addMenus reads them only when it is false.
    if (!macPlatform) {
      preferencesAction = new preferencesActionClass("Preferences...");
      quitAction = new quitActionClass("Quit", KeyStroke.getKeyStroke(KeyEvent.VK_Q, shortcutKeyMask));
      aboutAction = new aboutActionClass("About QuadeDor");
    }

    addFilterAction = new addFilterActionClass("Add Filter");
    resetFiltersAction = new resetFiltersActionClass("Reset Filters");
    randomAction = new layoutActionClass("Random Layout");
    diagonalAction = new layoutActionClass("Diagonal Layout");
    randomizeAction = new layoutActionClass("Randomize Nodes", KeyStroke.getKeyStroke(KeyEvent.VK_Z, shortcutKeyMask));
    colourAction = new colourActionClass("Colour Nodes...", KeyStroke.getKeyStroke(KeyEvent.VK_L, shortcutKeyMask));
    squareCellsAction = new squareCellsActionClass("Square Cells", KeyStroke.getKeyStroke(KeyEvent.VK_U, shortcutKeyMask));
    // Each toggle label names what the next click does, so its starting text must match the
    // starting state. Hide Filters and Hide Measures fit because setUpWindow shows both windows,
    // and the node and line labels must agree with the starting values of the Trajectory flags
    // they flip.
    filtersAction = new filtersActionClass("Hide Filters");
    measuresAction = new measuresActionClass("Hide Measures");
    arrowsAction = new arrowsActionClass("Show Arrows");
    transitionsAction = new transitionsActionClass("Show Transitions");
    nodesAction = new nodesActionClass("Show Event Nodes");
    translucentAction = new translucentActionClass("Opaque Nodes");
    hollowAction = new hollowActionClass("Hollow Nodes");
    startNodeAction = new startNodeActionClass("Unmark Start Node");
    missingAction = new missingActionClass("Hide Missing");

    xAxisActions = new ArrayList();
    yAxisActions = new ArrayList();
    // Axis actions follow the order of DyadEvent's state variables, so item i of every X and Y
    // menu is the same variable. setUpWindow relies on this when it selects item 0 for X and item
    // 1 for Y.
    Iterator stateVariables = DyadEvent.getStateVariables().iterator();
    while (stateVariables.hasNext()) {
      Variable variable = (Variable)stateVariables.next();
      xAxisActions.add(new xAxisActionClass(variable));
      yAxisActions.add(new yAxisActionClass(variable));
    }
    addGridMeasureAction = new addGridMeasureActionClass("Add Grid Measure");
    addRegionMeasureAction = new addRegionMeasureActionClass("Add Region Measure");
		createRegionAction = new createRegionActionClass("Create Region", KeyStroke.getKeyStroke(KeyEvent.VK_R, shortcutKeyMask));
		createCellRegionsAction = new createCellRegionsActionClass("Create Cell Regions");
		renameRegionAction = new renameRegionActionClass("Rename Region");
		deleteRegionsAction = new deleteRegionsActionClass("Delete Regions");
		showRegionsAction = new showRegionsActionClass("Show Regions");
		createGroupAction = new createGroupActionClass("Create Group");
		addToGroupAction = new addToGroupActionClass("Add to Group");
		renameGroupAction = new renameGroupActionClass("Rename Group");
		deleteGroupsAction = new deleteGroupsActionClass("Delete Groups");
		showGroupsAction = new showGroupsActionClass("Show Groups");
  }

  /**
   * Builds the main menu bar for the grid window and, on macPlatform, a matching bar for the
   * filters, measures, log, regions and groups windows. Every bar wraps the same Action objects in
   * new menu items. The radio items for layout and axes are also registered with their action, so
   * that on macPlatform a choice made in one window is mirrored in the others.
   */
  public void addMenus() {
    mainMenuBar = new JMenuBar();
    fileMenu = new JMenu("File");
    fileMenu.add(new JMenuItem(openAction));
    fileMenu.add(new JMenuItem(closeAction));
    fileMenu.add(new JMenuItem(saveAction));
    fileMenu.add(new JMenuItem(saveAsAction));
    fileMenu.add(new JMenuItem(imageExportAction));
    fileMenu.add(new JMenuItem(measuresExportAction));
    if (!macPlatform) {
      fileMenu.add(new JMenuItem(quitAction));
    }
    mainMenuBar.add(fileMenu);

    filtersMenu = new JMenu("Filters");
    filtersMenu.add(new JMenuItem(addFilterAction));
    filtersMenu.add(new JMenuItem(resetFiltersAction));
    mainMenuBar.add(filtersMenu);

		groupsMenu = new JMenu("Groups");
		groupsMenu.add(new JMenuItem(createGroupAction));
		groupsMenu.add(new JMenuItem(addToGroupAction));
		groupsMenu.add(new JMenuItem(renameGroupAction));
		groupsMenu.add(new JMenuItem(deleteGroupsAction));
		groupsMenu.add(new JMenuItem(showGroupsAction));
		mainMenuBar.add(groupsMenu);

    layoutMenu = new JMenu("Grid");
    // Random and Diagonal Layout are radio items in one ButtonGroup, so selecting one clears the
    // other; Random is item 0, the one setUpWindow clicks.
    JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem(randomAction);
    ButtonGroup layoutGroup = new ButtonGroup();
    ((layoutActionClass) randomAction).addButton(menuItem);
    layoutMenu.add(menuItem);
    layoutGroup.add(menuItem);
    menuItem = new JRadioButtonMenuItem(diagonalAction);
    ((layoutActionClass) diagonalAction).addButton(menuItem);
    layoutMenu.add(menuItem);
    layoutGroup.add(menuItem);
    layoutMenu.addSeparator();
    layoutMenu.add(new JMenuItem(squareCellsAction));
    layoutMenu.add(new JMenuItem(colourAction));
    layoutMenu.add(new JMenuItem(randomizeAction));
    layoutMenu.addSeparator();
    layoutMenu.add(new JMenuItem(nodesAction));
    layoutMenu.add(new JMenuItem(translucentAction));
    layoutMenu.add(new JMenuItem(hollowAction));
    layoutMenu.add(new JMenuItem(startNodeAction));
    layoutMenu.addSeparator();
    layoutMenu.add(new JMenuItem(transitionsAction));
    layoutMenu.add(new JMenuItem(arrowsAction));
    layoutMenu.add(new JMenuItem(missingAction));
    mainMenuBar.add(layoutMenu);

    xAxisMenu = new JMenu("X Axis");
    yAxisMenu = new JMenu("Y Axis");
    ButtonGroup xAxisGroup = new ButtonGroup();
    ButtonGroup yAxisGroup = new ButtonGroup();
    {
      Iterator xIterator = xAxisActions.iterator();
      Iterator yIterator = yAxisActions.iterator();
      while (xIterator.hasNext()) {
        AbstractAction action = (AbstractAction) xIterator.next();
        menuItem = new JRadioButtonMenuItem(action);
        ((xAxisActionClass) action).addButton(menuItem);
        xAxisMenu.add(menuItem);
        xAxisGroup.add(menuItem);

        action = (AbstractAction) yIterator.next();
        menuItem = new JRadioButtonMenuItem(action);
        ((yAxisActionClass) action).addButton(menuItem);
        yAxisMenu.add(menuItem);
        yAxisGroup.add(menuItem);
      }
    }
    // In every bar, the Y Axis menu is added before the X Axis menu.
    mainMenuBar.add(yAxisMenu);
    mainMenuBar.add(xAxisMenu);

		regionsMenu = new JMenu("Regions");
		regionsMenu.add(new JMenuItem(createRegionAction));
		regionsMenu.add(new JMenuItem(createCellRegionsAction));
		regionsMenu.add(new JMenuItem(renameRegionAction));
		regionsMenu.add(new JMenuItem(deleteRegionsAction));
		regionsMenu.add(new JMenuItem(showRegionsAction));
		mainMenuBar.add(regionsMenu);

    measuresMenu = new JMenu("Measures");
    measuresMenu.add(new JMenuItem(addGridMeasureAction));
    measuresMenu.add(new JMenuItem(addRegionMeasureAction));
    // Off macPlatform, Preferences sits at the end of the Measures menu, after a separator.
    if (!macPlatform) {
      measuresMenu.addSeparator();
      measuresMenu.add(new JMenuItem(preferencesAction));
    }
    mainMenuBar.add(measuresMenu);

    if (!macPlatform) {
      helpMenu = new JMenu("Help");
      helpMenu.add(new JMenuItem(aboutAction));
      mainMenuBar.add(helpMenu);
    }

    gridWindow.setJMenuBar(mainMenuBar);

    // A Swing component has only one parent, so new menu items are made for every bar while the
    // actions are shared. Each window also gets its own ButtonGroups.
    if (macPlatform) {
      // Mac OS X specific code - add separate menus to each window

      filtersMenuBar = new JMenuBar();

      filtersFileMenu = new JMenu("File");
      filtersFileMenu.add(new JMenuItem(openAction));
      filtersFileMenu.add(new JMenuItem(closeAction));
      filtersFileMenu.add(new JMenuItem(saveAction));
      filtersFileMenu.add(new JMenuItem(saveAsAction));
      filtersFileMenu.add(new JMenuItem(imageExportAction));
      filtersFileMenu.add(new JMenuItem(measuresExportAction));
      filtersMenuBar.add(filtersFileMenu);

      filtersFiltersMenu = new JMenu("Filters");
      filtersFiltersMenu.add(new JMenuItem(addFilterAction));
      filtersFiltersMenu.add(new JMenuItem(resetFiltersAction));
      filtersMenuBar.add(filtersFiltersMenu);

			filtersGroupsMenu = new JMenu("Groups");
			filtersGroupsMenu.add(new JMenuItem(createGroupAction));
			filtersGroupsMenu.add(new JMenuItem(addToGroupAction));
			filtersGroupsMenu.add(new JMenuItem(renameGroupAction));
			filtersGroupsMenu.add(new JMenuItem(deleteGroupsAction));
			filtersGroupsMenu.add(new JMenuItem(showGroupsAction));
			filtersMenuBar.add(filtersGroupsMenu);

      filtersLayoutMenu = new JMenu("Grid");
      // A new ButtonGroup per window keeps radio items exclusive within that window only;
      // layoutActionClass selects the matching item in each of the other windows.
      layoutGroup = new ButtonGroup();
      menuItem = new JRadioButtonMenuItem(randomAction);
      ((layoutActionClass) randomAction).addButton(menuItem);
      filtersLayoutMenu.add(menuItem);
      layoutGroup.add(menuItem);
      menuItem = new JRadioButtonMenuItem(diagonalAction);
      ((layoutActionClass) diagonalAction).addButton(menuItem);
      filtersLayoutMenu.add(menuItem);
      layoutGroup.add(menuItem);
      filtersLayoutMenu.addSeparator();
      filtersLayoutMenu.add(new JMenuItem(squareCellsAction));
      filtersLayoutMenu.add(new JMenuItem(colourAction));
      filtersLayoutMenu.add(new JMenuItem(randomizeAction));
      filtersLayoutMenu.addSeparator();
      filtersLayoutMenu.add(new JMenuItem(nodesAction));
      filtersLayoutMenu.add(new JMenuItem(translucentAction));
      filtersLayoutMenu.add(new JMenuItem(hollowAction));
      filtersLayoutMenu.add(new JMenuItem(startNodeAction));
      filtersLayoutMenu.addSeparator();
      filtersLayoutMenu.add(new JMenuItem(transitionsAction));
      filtersLayoutMenu.add(new JMenuItem(arrowsAction));
      filtersLayoutMenu.add(new JMenuItem(missingAction));
      filtersMenuBar.add(filtersLayoutMenu);

      filtersXAxisMenu = new JMenu("X Axis");
      filtersYAxisMenu = new JMenu("Y Axis");
      xAxisGroup = new ButtonGroup();
      yAxisGroup = new ButtonGroup();

      Iterator xIterator = xAxisActions.iterator();
      Iterator yIterator = yAxisActions.iterator();
      while (xIterator.hasNext()) {
        AbstractAction action = (AbstractAction) xIterator.next();
        menuItem = new JRadioButtonMenuItem(action);
        ((xAxisActionClass) action).addButton(menuItem);
        filtersXAxisMenu.add(menuItem);
        xAxisGroup.add(menuItem);

        action = (AbstractAction) yIterator.next();
        menuItem = new JRadioButtonMenuItem(action);
        ((yAxisActionClass) action).addButton(menuItem);
        filtersYAxisMenu.add(menuItem);
        yAxisGroup.add(menuItem);
      }
      filtersMenuBar.add(filtersYAxisMenu);
      filtersMenuBar.add(filtersXAxisMenu);

			filtersRegionsMenu = new JMenu("Regions");
			filtersRegionsMenu.add(new JMenuItem(createRegionAction));
			filtersRegionsMenu.add(new JMenuItem(createCellRegionsAction));
			filtersRegionsMenu.add(new JMenuItem(renameRegionAction));
			filtersRegionsMenu.add(new JMenuItem(deleteRegionsAction));
			filtersRegionsMenu.add(new JMenuItem(showRegionsAction));
			filtersMenuBar.add(filtersRegionsMenu);

      filtersMeasuresMenu = new JMenu("Measures");
      filtersMeasuresMenu.add(new JMenuItem(addGridMeasureAction));
      filtersMeasuresMenu.add(new JMenuItem(addRegionMeasureAction));
      filtersMenuBar.add(filtersMeasuresMenu);

      filters.setJMenuBar(filtersMenuBar);


      measuresMenuBar = new JMenuBar();

      measuresFileMenu = new JMenu("File");
      measuresFileMenu.add(new JMenuItem(openAction));
      measuresFileMenu.add(new JMenuItem(closeAction));
      measuresFileMenu.add(new JMenuItem(saveAction));
      measuresFileMenu.add(new JMenuItem(saveAsAction));
      measuresFileMenu.add(new JMenuItem(imageExportAction));
      measuresFileMenu.add(new JMenuItem(measuresExportAction));
      measuresMenuBar.add(measuresFileMenu);

      measuresFiltersMenu = new JMenu("Filters");
      measuresFiltersMenu.add(new JMenuItem(addFilterAction));
      measuresFiltersMenu.add(new JMenuItem(resetFiltersAction));
      measuresMenuBar.add(measuresFiltersMenu);

			measuresGroupsMenu = new JMenu("Groups");
			measuresGroupsMenu.add(new JMenuItem(createGroupAction));
			measuresGroupsMenu.add(new JMenuItem(addToGroupAction));
			measuresGroupsMenu.add(new JMenuItem(renameGroupAction));
			measuresGroupsMenu.add(new JMenuItem(deleteGroupsAction));
			measuresGroupsMenu.add(new JMenuItem(showGroupsAction));
			measuresMenuBar.add(measuresGroupsMenu);

      measuresLayoutMenu = new JMenu("Grid");
      layoutGroup = new ButtonGroup();
      menuItem = new JRadioButtonMenuItem(randomAction);
      ((layoutActionClass) randomAction).addButton(menuItem);
      measuresLayoutMenu.add(menuItem);
      layoutGroup.add(menuItem);
      menuItem = new JRadioButtonMenuItem(diagonalAction);
      ((layoutActionClass) diagonalAction).addButton(menuItem);
      measuresLayoutMenu.add(menuItem);
      layoutGroup.add(menuItem);
      measuresLayoutMenu.addSeparator();
      measuresLayoutMenu.add(new JMenuItem(squareCellsAction));
      measuresLayoutMenu.add(new JMenuItem(colourAction));
      measuresLayoutMenu.add(new JMenuItem(randomizeAction));
      measuresLayoutMenu.addSeparator();
      measuresLayoutMenu.add(new JMenuItem(nodesAction));
      measuresLayoutMenu.add(new JMenuItem(translucentAction));
      measuresLayoutMenu.add(new JMenuItem(hollowAction));
      measuresLayoutMenu.add(new JMenuItem(startNodeAction));
      measuresLayoutMenu.addSeparator();
      measuresLayoutMenu.add(new JMenuItem(transitionsAction));
      measuresLayoutMenu.add(new JMenuItem(arrowsAction));
      measuresLayoutMenu.add(new JMenuItem(missingAction));
      measuresMenuBar.add(measuresLayoutMenu);

      measuresXAxisMenu = new JMenu("X Axis");
      measuresYAxisMenu = new JMenu("Y Axis");
      xAxisGroup = new ButtonGroup();
      yAxisGroup = new ButtonGroup();

      xIterator = xAxisActions.iterator();
      yIterator = yAxisActions.iterator();
      while (xIterator.hasNext()) {
        AbstractAction action = (AbstractAction) xIterator.next();
        menuItem = new JRadioButtonMenuItem(action);
        ((xAxisActionClass) action).addButton(menuItem);
        measuresXAxisMenu.add(menuItem);
        xAxisGroup.add(menuItem);

        action = (AbstractAction) yIterator.next();
        menuItem = new JRadioButtonMenuItem(action);
        ((yAxisActionClass) action).addButton(menuItem);
        measuresYAxisMenu.add(menuItem);
        yAxisGroup.add(menuItem);
      }
      measuresMenuBar.add(measuresYAxisMenu);
      measuresMenuBar.add(measuresXAxisMenu);

			measuresRegionsMenu = new JMenu("Regions");
			measuresRegionsMenu.add(new JMenuItem(createRegionAction));
			measuresRegionsMenu.add(new JMenuItem(createCellRegionsAction));
			measuresRegionsMenu.add(new JMenuItem(renameRegionAction));
			measuresRegionsMenu.add(new JMenuItem(deleteRegionsAction));
			measuresRegionsMenu.add(new JMenuItem(showRegionsAction));
			measuresMenuBar.add(measuresRegionsMenu);

      measuresMeasuresMenu = new JMenu("Measures");
      measuresMeasuresMenu.add(new JMenuItem(addGridMeasureAction));
      measuresMeasuresMenu.add(new JMenuItem(addRegionMeasureAction));
      measuresMenuBar.add(measuresMeasuresMenu);

      measures.setJMenuBar(measuresMenuBar);

			logMenuBar = new JMenuBar();

      logFileMenu = new JMenu("File");
      logFileMenu.add(new JMenuItem(openAction));
      logFileMenu.add(new JMenuItem(closeAction));
      logFileMenu.add(new JMenuItem(saveAction));
      logFileMenu.add(new JMenuItem(saveAsAction));
      logFileMenu.add(new JMenuItem(imageExportAction));
      logFileMenu.add(new JMenuItem(measuresExportAction));
      logMenuBar.add(logFileMenu);

			logFiltersMenu = new JMenu("Filters");
      logFiltersMenu.add(new JMenuItem(addFilterAction));
      logFiltersMenu.add(new JMenuItem(resetFiltersAction));
      logMenuBar.add(logFiltersMenu);

			logGroupsMenu = new JMenu("Groups");
			logGroupsMenu.add(new JMenuItem(createGroupAction));
			logGroupsMenu.add(new JMenuItem(addToGroupAction));
			logGroupsMenu.add(new JMenuItem(renameGroupAction));
			logGroupsMenu.add(new JMenuItem(deleteGroupsAction));
			logGroupsMenu.add(new JMenuItem(showGroupsAction));
			logMenuBar.add(logGroupsMenu);

			logLayoutMenu = new JMenu("Grid");
      layoutGroup = new ButtonGroup();
      menuItem = new JRadioButtonMenuItem(randomAction);
      ((layoutActionClass) randomAction).addButton(menuItem);
      logLayoutMenu.add(menuItem);
      layoutGroup.add(menuItem);
      menuItem = new JRadioButtonMenuItem(diagonalAction);
      ((layoutActionClass) diagonalAction).addButton(menuItem);
      logLayoutMenu.add(menuItem);
      layoutGroup.add(menuItem);
      logLayoutMenu.addSeparator();
      logLayoutMenu.add(new JMenuItem(squareCellsAction));
      logLayoutMenu.add(new JMenuItem(colourAction));
      logLayoutMenu.add(new JMenuItem(randomizeAction));
      logLayoutMenu.addSeparator();
      logLayoutMenu.add(new JMenuItem(nodesAction));
      logLayoutMenu.add(new JMenuItem(translucentAction));
      logLayoutMenu.add(new JMenuItem(hollowAction));
      logLayoutMenu.add(new JMenuItem(startNodeAction));
      logLayoutMenu.addSeparator();
      logLayoutMenu.add(new JMenuItem(transitionsAction));
      logLayoutMenu.add(new JMenuItem(arrowsAction));
      logLayoutMenu.add(new JMenuItem(missingAction));
      logMenuBar.add(logLayoutMenu);

      logXAxisMenu = new JMenu("X Axis");
      logYAxisMenu = new JMenu("Y Axis");
      xAxisGroup = new ButtonGroup();
      yAxisGroup = new ButtonGroup();

      xIterator = xAxisActions.iterator();
      yIterator = yAxisActions.iterator();
      while (xIterator.hasNext()) {
        AbstractAction action = (AbstractAction) xIterator.next();
        menuItem = new JRadioButtonMenuItem(action);
        ((xAxisActionClass) action).addButton(menuItem);
        logXAxisMenu.add(menuItem);
        xAxisGroup.add(menuItem);

        action = (AbstractAction) yIterator.next();
        menuItem = new JRadioButtonMenuItem(action);
        ((yAxisActionClass) action).addButton(menuItem);
        logYAxisMenu.add(menuItem);
        yAxisGroup.add(menuItem);
      }
      logMenuBar.add(logYAxisMenu);
      logMenuBar.add(logXAxisMenu);

			logRegionsMenu = new JMenu("Regions");
			logRegionsMenu.add(new JMenuItem(createRegionAction));
			logRegionsMenu.add(new JMenuItem(createCellRegionsAction));
			logRegionsMenu.add(new JMenuItem(renameRegionAction));
			logRegionsMenu.add(new JMenuItem(deleteRegionsAction));
			logRegionsMenu.add(new JMenuItem(showRegionsAction));
			logMenuBar.add(logRegionsMenu);

      logMeasuresMenu = new JMenu("Measures");
      logMeasuresMenu.add(new JMenuItem(addGridMeasureAction));
      logMeasuresMenu.add(new JMenuItem(addRegionMeasureAction));
      logMenuBar.add(logMeasuresMenu);

			// The log window may already be showing, since openDataFile made it visible. Its
			// visibility is saved, the window is hidden while the bar is installed, and the
			// visibility is then restored.
			boolean wasVisible = logWindow.isVisible();
      logWindow.setVisible(false);
      logWindow.setJMenuBar(logMenuBar);
      logWindow.setVisible(wasVisible);


      regionsMenuBar = new JMenuBar();

      regionsFileMenu = new JMenu("File");
      regionsFileMenu.add(new JMenuItem(openAction));
      regionsFileMenu.add(new JMenuItem(closeAction));
      regionsFileMenu.add(new JMenuItem(saveAction));
      regionsFileMenu.add(new JMenuItem(saveAsAction));
      regionsFileMenu.add(new JMenuItem(imageExportAction));
      regionsFileMenu.add(new JMenuItem(measuresExportAction));
      regionsMenuBar.add(regionsFileMenu);

			regionsFiltersMenu = new JMenu("Filters");
      regionsFiltersMenu.add(new JMenuItem(addFilterAction));
      regionsFiltersMenu.add(new JMenuItem(resetFiltersAction));
      regionsMenuBar.add(regionsFiltersMenu);

			regionsGroupsMenu = new JMenu("Groups");
			regionsGroupsMenu.add(new JMenuItem(createGroupAction));
			regionsGroupsMenu.add(new JMenuItem(addToGroupAction));
			regionsGroupsMenu.add(new JMenuItem(renameGroupAction));
			regionsGroupsMenu.add(new JMenuItem(deleteGroupsAction));
			regionsGroupsMenu.add(new JMenuItem(showGroupsAction));
			regionsMenuBar.add(regionsGroupsMenu);

			regionsLayoutMenu = new JMenu("Grid");
      layoutGroup = new ButtonGroup();
      menuItem = new JRadioButtonMenuItem(randomAction);
      ((layoutActionClass) randomAction).addButton(menuItem);
      regionsLayoutMenu.add(menuItem);
      layoutGroup.add(menuItem);
      menuItem = new JRadioButtonMenuItem(diagonalAction);
      ((layoutActionClass) diagonalAction).addButton(menuItem);
      regionsLayoutMenu.add(menuItem);
      layoutGroup.add(menuItem);
      regionsLayoutMenu.addSeparator();
      regionsLayoutMenu.add(new JMenuItem(squareCellsAction));
      regionsLayoutMenu.add(new JMenuItem(colourAction));
      regionsLayoutMenu.add(new JMenuItem(randomizeAction));
      regionsLayoutMenu.addSeparator();
      regionsLayoutMenu.add(new JMenuItem(nodesAction));
      regionsLayoutMenu.add(new JMenuItem(translucentAction));
      regionsLayoutMenu.add(new JMenuItem(hollowAction));
      regionsLayoutMenu.add(new JMenuItem(startNodeAction));
      regionsLayoutMenu.addSeparator();
      regionsLayoutMenu.add(new JMenuItem(transitionsAction));
      regionsLayoutMenu.add(new JMenuItem(arrowsAction));
      regionsLayoutMenu.add(new JMenuItem(missingAction));
      regionsMenuBar.add(regionsLayoutMenu);

      regionsXAxisMenu = new JMenu("X Axis");
      regionsYAxisMenu = new JMenu("Y Axis");
      xAxisGroup = new ButtonGroup();
      yAxisGroup = new ButtonGroup();

      xIterator = xAxisActions.iterator();
      yIterator = yAxisActions.iterator();
      while (xIterator.hasNext()) {
        AbstractAction action = (AbstractAction) xIterator.next();
        menuItem = new JRadioButtonMenuItem(action);
        ((xAxisActionClass) action).addButton(menuItem);
        regionsXAxisMenu.add(menuItem);
        xAxisGroup.add(menuItem);

        action = (AbstractAction) yIterator.next();
        menuItem = new JRadioButtonMenuItem(action);
        ((yAxisActionClass) action).addButton(menuItem);
        regionsYAxisMenu.add(menuItem);
        yAxisGroup.add(menuItem);
      }
      regionsMenuBar.add(regionsYAxisMenu);
      regionsMenuBar.add(regionsXAxisMenu);

			regionsRegionsMenu = new JMenu("Regions");
			regionsRegionsMenu.add(new JMenuItem(createRegionAction));
			regionsRegionsMenu.add(new JMenuItem(createCellRegionsAction));
			regionsRegionsMenu.add(new JMenuItem(renameRegionAction));
			regionsRegionsMenu.add(new JMenuItem(deleteRegionsAction));
			regionsRegionsMenu.add(new JMenuItem(showRegionsAction));
			regionsMenuBar.add(regionsRegionsMenu);

			regionsMeasuresMenu = new JMenu("Measures");
			regionsMeasuresMenu.add(new JMenuItem(addGridMeasureAction));
			regionsMeasuresMenu.add(new JMenuItem(addRegionMeasureAction));
			regionsMenuBar.add(regionsMeasuresMenu);

			regionsWindow.setJMenuBar(regionsMenuBar);

			groupsMenuBar = new JMenuBar();

      groupsFileMenu = new JMenu("File");
      groupsFileMenu.add(new JMenuItem(openAction));
      groupsFileMenu.add(new JMenuItem(closeAction));
      groupsFileMenu.add(new JMenuItem(saveAction));
      groupsFileMenu.add(new JMenuItem(saveAsAction));
      groupsFileMenu.add(new JMenuItem(imageExportAction));
      groupsFileMenu.add(new JMenuItem(measuresExportAction));
      groupsMenuBar.add(groupsFileMenu);

			groupsFiltersMenu = new JMenu("Filters");
      groupsFiltersMenu.add(new JMenuItem(addFilterAction));
      groupsFiltersMenu.add(new JMenuItem(resetFiltersAction));
      groupsMenuBar.add(groupsFiltersMenu);

			groupsGroupsMenu = new JMenu("Groups");
			groupsGroupsMenu.add(new JMenuItem(createGroupAction));
			groupsGroupsMenu.add(new JMenuItem(addToGroupAction));
			groupsGroupsMenu.add(new JMenuItem(renameGroupAction));
			groupsGroupsMenu.add(new JMenuItem(deleteGroupsAction));
			groupsGroupsMenu.add(new JMenuItem(showGroupsAction));
			groupsMenuBar.add(groupsGroupsMenu);

			groupsLayoutMenu = new JMenu("Grid");
      layoutGroup = new ButtonGroup();
      menuItem = new JRadioButtonMenuItem(randomAction);
      ((layoutActionClass) randomAction).addButton(menuItem);
      groupsLayoutMenu.add(menuItem);
      layoutGroup.add(menuItem);
      menuItem = new JRadioButtonMenuItem(diagonalAction);
      ((layoutActionClass) diagonalAction).addButton(menuItem);
      groupsLayoutMenu.add(menuItem);
      layoutGroup.add(menuItem);
      groupsLayoutMenu.addSeparator();
      groupsLayoutMenu.add(new JMenuItem(squareCellsAction));
      groupsLayoutMenu.add(new JMenuItem(colourAction));
      groupsLayoutMenu.add(new JMenuItem(randomizeAction));
      groupsLayoutMenu.addSeparator();
      groupsLayoutMenu.add(new JMenuItem(nodesAction));
      groupsLayoutMenu.add(new JMenuItem(translucentAction));
      groupsLayoutMenu.add(new JMenuItem(hollowAction));
      groupsLayoutMenu.add(new JMenuItem(startNodeAction));
      groupsLayoutMenu.addSeparator();
      groupsLayoutMenu.add(new JMenuItem(transitionsAction));
      groupsLayoutMenu.add(new JMenuItem(arrowsAction));
      groupsLayoutMenu.add(new JMenuItem(missingAction));
      groupsMenuBar.add(groupsLayoutMenu);

      groupsXAxisMenu = new JMenu("X Axis");
      groupsYAxisMenu = new JMenu("Y Axis");
      xAxisGroup = new ButtonGroup();
      yAxisGroup = new ButtonGroup();

      xIterator = xAxisActions.iterator();
      yIterator = yAxisActions.iterator();
      while (xIterator.hasNext()) {
        AbstractAction action = (AbstractAction) xIterator.next();
        menuItem = new JRadioButtonMenuItem(action);
        ((xAxisActionClass) action).addButton(menuItem);
        groupsXAxisMenu.add(menuItem);
        xAxisGroup.add(menuItem);

        action = (AbstractAction) yIterator.next();
        menuItem = new JRadioButtonMenuItem(action);
        ((yAxisActionClass) action).addButton(menuItem);
        groupsYAxisMenu.add(menuItem);
        yAxisGroup.add(menuItem);
      }
      groupsMenuBar.add(groupsYAxisMenu);
      groupsMenuBar.add(groupsXAxisMenu);

			groupsRegionsMenu = new JMenu("Regions");
			groupsRegionsMenu.add(new JMenuItem(createRegionAction));
			groupsRegionsMenu.add(new JMenuItem(createCellRegionsAction));
			groupsRegionsMenu.add(new JMenuItem(renameRegionAction));
			groupsRegionsMenu.add(new JMenuItem(deleteRegionsAction));
			groupsRegionsMenu.add(new JMenuItem(showRegionsAction));
			groupsMenuBar.add(groupsRegionsMenu);

			groupsMeasuresMenu = new JMenu("Measures");
			groupsMeasuresMenu.add(new JMenuItem(addGridMeasureAction));
			groupsMeasuresMenu.add(new JMenuItem(addRegionMeasureAction));
			groupsMenuBar.add(groupsMeasuresMenu);

			groupsWindow.setJMenuBar(groupsMenuBar);
    }
  }


  /**
   * Closes the current file, asking to save, and if that succeeds opens another one chosen in a
   * dialog. Cancelling that dialog ends the program, since openDataFile quits on a null file.
   */
  public class newActionClass extends AbstractAction {
    public newActionClass(String text, KeyStroke shortcut) {
      super(text);
      putValue(ACCELERATOR_KEY, shortcut);
    }

    public void actionPerformed(ActionEvent e) {
      if (close(true)) {
        // close() left gridWindow null, so a fresh grid window is made before openDataFile fills
        // it.
        gridWindow = new GridWindow();
        openDataFile(selectInputFile());
      }
    }
  }

  /**
   * Runs the same steps as newActionClass for the Open command: close with a save prompt, a new
   * grid window, then a chosen file, and a cancelled chooser ends the program.
   */
  public class openActionClass extends AbstractAction {
    public openActionClass(String text, KeyStroke shortcut) {
      super(text);
      putValue(ACCELERATOR_KEY, shortcut);
    }

    public void actionPerformed(ActionEvent e) {
      if (close(true)) {
        gridWindow = new GridWindow();
        openDataFile(selectInputFile());
      }
    }
  }

  public class closeActionClass extends AbstractAction {
    public closeActionClass(String text, KeyStroke shortcut) {
      super(text);
      putValue(ACCELERATOR_KEY, shortcut);
    }

    /**
     * A cancelled save prompt leaves the file and all windows open.
     */
    public void actionPerformed(ActionEvent e) {
      close(true);
    }
  }

  public class saveActionClass extends AbstractAction {
    public saveActionClass(String text, KeyStroke shortcut) {
      super(text);
      putValue(ACCELERATOR_KEY, shortcut);
    }

    /**
     * Writes to the current file only when something has changed, or asks for a name if the file
     * was never saved.
     */
    public void actionPerformed(ActionEvent e) {
      saveState(false);
    }
  }

  public class saveAsActionClass extends AbstractAction {
    public saveAsActionClass(String text) {
      super(text);
    }

    public void actionPerformed(ActionEvent e) {
      saveState(true);
    }
  }

  public class printActionClass extends AbstractAction {
    public printActionClass(String text, KeyStroke shortcut) {
      super(text);
      putValue(ACCELERATOR_KEY, shortcut);
    }

    public void actionPerformed(ActionEvent e) {
      gridWindow.print();
    }
  }

  public class squareCellsActionClass extends AbstractAction {
		public squareCellsActionClass(String text, KeyStroke shortcut) {
			super(text);
      putValue(ACCELERATOR_KEY, shortcut);
		}

		/**
		 * Resizes the grid cells through the grid window, the same step setUpWindow runs once
		 * after sizing it.
		 */
		public void actionPerformed(ActionEvent e) {
			gridWindow.squareCells();
		}
	}

	public class imageExportActionClass extends AbstractAction {
		public imageExportActionClass(String text) {
			super(text);
		}

		/**
		 * Appends .png when the chosen name lacks it, in a case-sensitive test, so plot becomes
		 * plot.png. An IOException while writing the image ends the program.
		 */
		public void actionPerformed(ActionEvent e) {
			try {
				File file = selectOutputFile();
				if (file != null) {
					if (file.getPath().endsWith(".png")) {
						gridWindow.imageExport(file);
					}
					else {
						gridWindow.imageExport(new File(file.getPath() + ".png"));
					}
				}
			}
			catch (IOException ex) {
				ex.printStackTrace();
				quitDueToError(ex.getMessage());
			}
		}
	}

	public class measuresExportActionClass extends AbstractAction {
		public measuresExportActionClass(String text) {
			super(text);
		}

		public void actionPerformed(ActionEvent e) {
			// Opens the export dialog held as a static field of GridWindow, which performs the
			// export itself.
			GridWindow.measuresExportDialog.setVisible(true);
		}
	}

	public class aboutActionClass extends AbstractAction {
		public aboutActionClass(String text) {
			super(text);
		}

		public void actionPerformed(ActionEvent e) {
			about();
		}
	}

	public class preferencesActionClass extends AbstractAction {
		public preferencesActionClass(String text) {
			super(text);
		}

		public void actionPerformed(ActionEvent e) {
			preferences();
		}
	}

	public class quitActionClass extends AbstractAction {
		public quitActionClass(String text, KeyStroke shortcut) {
			super(text);
      putValue(ACCELERATOR_KEY, shortcut);
		}

		public void actionPerformed(ActionEvent e) {
			// Quitting from the menu asks to save first, the same as closing the grid window.
			quit(true);
		}
	}

  public class addFilterActionClass extends AbstractAction {
    public addFilterActionClass(String text) {
      super(text);
    }

    public void actionPerformed(ActionEvent e) {
    	// filters is the FiltersWindow made in setUpWindow, which also runs createActions, so the
    	// window exists whenever this action can be reached.
    	filters.addFilter();
    }
  }

  public class resetFiltersActionClass extends AbstractAction {
    public resetFiltersActionClass(String text) {
      super(text);
    }

    public void actionPerformed(ActionEvent e) {
    	filters.resetFilters();
    }
  }

  /**
   * Handles Random Layout, Diagonal Layout and Randomize Nodes with one class, telling them apart
   * by the action's name. Those three strings must therefore match the names given in
   * createActions exactly.
   */
  public class layoutActionClass extends AbstractAction {
    /**
     * The radio items built for this action in the Grid menu of every window.
     */
    Set buttons;

    public layoutActionClass(String text) {
      super(text);
      buttons = new HashSet();
    }

    public layoutActionClass(String text, KeyStroke shortcut) {
      super(text);
      putValue(ACCELERATOR_KEY, shortcut);
      buttons = new HashSet();
    }

    public void addButton(AbstractButton b) {
      buttons.add(b);
    }

    public void actionPerformed(ActionEvent e) {
      // Layout 0 is the random layout, and Randomize Nodes is enabled only while it is chosen.
      if (((String) getValue(NAME)).equals("Random Layout")) {
        gridWindow.setNodeLayout(0);
        randomizeAction.setEnabled(true);
        // On macPlatform each window has its own ButtonGroup, so the matching item is selected in
        // every window. setSelected fires no action, so this does not call back into
        // actionPerformed.
        if (macPlatform) {
          Iterator buttonIterator = buttons.iterator();
          while (buttonIterator.hasNext()) {
            ((AbstractButton) buttonIterator.next()).setSelected(true);
          }
        }
      }
      else if (((String) getValue(NAME)).equals("Diagonal Layout")) {
        gridWindow.setNodeLayout(1);
        randomizeAction.setEnabled(false);
        if (macPlatform) {
          Iterator buttonIterator = buttons.iterator();
          while (buttonIterator.hasNext()) {
            ((AbstractButton) buttonIterator.next()).setSelected(true);
          }
        }
      }
      else if (((String) getValue(NAME)).equals("Randomize Nodes")) {
        // Repaints and marks the file as changed, so the new node positions count as unsaved.
        gridWindow.randomizeNodes();
        gridWindow.repaint();
        setSomethingToSave(true);
      }
    }
  }

  public class colourActionClass extends AbstractAction {
    public colourActionClass(String text) {
      super(text);
    }

    public colourActionClass(String text, KeyStroke shortcut) {
      super(text);
      putValue(ACCELERATOR_KEY, shortcut);
    }

    /**
     * The chooser opens on blue and returns null on cancel. Only a non-null Colour is applied to
     * the trajectories and marks the file as changed.
     */
    public void actionPerformed(ActionEvent e) {
      Colour newColour = Colour.getColour(JColorChooser.showDialog(gridWindow,
          "Choose Colour", Color.blue));
      if (newColour != null) {
        gridWindow.colourTrajectories(newColour);
        gridWindow.repaint();
        setSomethingToSave(true);
      }
    }
  }

  /**
   * Switches the grid's X axis to the state variable this action was made for; its menu text is
   * that variable's label.
   */
  public class xAxisActionClass extends AbstractAction {
    Variable xVariable;
    Set buttons;

    public xAxisActionClass(Variable v) {
      super(v.label);
      xVariable = v;
      buttons = new HashSet();
    }

    public void addButton(AbstractButton b) {
      buttons.add(b);
    }

    /**
     * On macPlatform, mirrors the choice to the X menu of every window, as layoutActionClass does
     * for layouts.
     */
    public void actionPerformed(ActionEvent e) {
      gridWindow.setXVariable(xVariable);
      if (macPlatform) {
        Iterator buttonIterator = buttons.iterator();
        while (buttonIterator.hasNext()) {
          ((AbstractButton) buttonIterator.next()).setSelected(true);
        }
      }
    }
  }

  public class yAxisActionClass extends AbstractAction {
    Variable yVariable;
    Set buttons;

    public yAxisActionClass(Variable v) {
      super(v.label);
      yVariable = v;
      buttons = new HashSet();
    }

    public void addButton(AbstractButton b) {
      buttons.add(b);
    }

    /**
     * Same as the X action, for the Y axis.
     */
    public void actionPerformed(ActionEvent e) {
      gridWindow.setYVariable(yVariable);
      if (macPlatform) {
        Iterator buttonIterator = buttons.iterator();
        while (buttonIterator.hasNext()) {
          ((AbstractButton) buttonIterator.next()).setSelected(true);
        }
      }
    }
  }

  public class addGridMeasureActionClass extends AbstractAction {
    public addGridMeasureActionClass(String text) {
      super(text);
    }

    public void actionPerformed(ActionEvent e) {
    	// measures is the window that setUpWindow copied from GridWindow.measures.
    	measures.addGridMeasure();
    }
  }

  public class addRegionMeasureActionClass extends AbstractAction {
    public addRegionMeasureActionClass(String text) {
      super(text);
    }

    public void actionPerformed(ActionEvent e) {
    	measures.addRegionMeasure();
    }
  }

	/**
	 * The region and group commands below act through the grid window, except the Show items,
	 * which only make the regions or groups window visible.
	 */
	public class createRegionActionClass extends AbstractAction {
		public createRegionActionClass(String text, KeyStroke shortcut) {
			super(text);
			putValue(ACCELERATOR_KEY, shortcut);
		}

		public void actionPerformed(ActionEvent e) {
			gridWindow.createRegion();
		}
	}

	public class createCellRegionsActionClass extends AbstractAction {
		public createCellRegionsActionClass(String text) {
			super(text);
		}

		public void actionPerformed(ActionEvent e) {
			gridWindow.createCellRegions();
		}
	}

	public class deleteRegionsActionClass extends AbstractAction {
		public deleteRegionsActionClass(String text) {
			super(text);
		}

		public void actionPerformed(ActionEvent e) {
			gridWindow.deleteRegions();
		}
	}

	public class renameRegionActionClass extends AbstractAction {
		public renameRegionActionClass(String text) {
			super(text);
		}

		public void actionPerformed(ActionEvent e) {
			gridWindow.renameRegion();
		}
	}

	public class showRegionsActionClass extends AbstractAction {
		public showRegionsActionClass(String text) {
			super(text);
		}

		public void actionPerformed(ActionEvent e) {
			regionsWindow.setVisible(true);
		}
	}

	public class createGroupActionClass extends AbstractAction {
		public createGroupActionClass(String text) {
			super(text);
		}

		public void actionPerformed(ActionEvent e) {
			gridWindow.createGroup();
		}
	}

	public class addToGroupActionClass extends AbstractAction {
		public addToGroupActionClass(String text) {
			super(text);
		}

		public void actionPerformed(ActionEvent e) {
			gridWindow.addToGroup();
		}
	}

	public class renameGroupActionClass extends AbstractAction {
		public renameGroupActionClass(String text) {
			super(text);
		}

		public void actionPerformed(ActionEvent e) {
			gridWindow.renameGroup();
		}
	}

	public class deleteGroupsActionClass extends AbstractAction {
		public deleteGroupsActionClass(String text) {
			super(text);
		}

		public void actionPerformed(ActionEvent e) {
			gridWindow.deleteGroups();
		}
	}

	public class showGroupsActionClass extends AbstractAction {
		public showGroupsActionClass(String text) {
			super(text);
		}

		public void actionPerformed(ActionEvent e) {
			groupsWindow.setVisible(true);
		}
	}

	/**
	 * This toggle and the ones after it flip a state and then rename themselves to the opposite
	 * command. Every menu item built on an Action follows its name, so the new text shows in the
	 * menus of all windows at once.
	 */
	public class filtersActionClass extends AbstractAction {
		public filtersActionClass(String text) {
			super(text);
		}

		public void actionPerformed(ActionEvent e) {
    	// The test uses the window's actual visibility rather than the label, so a click always
    	// does the opposite of what is on screen, though the label changes only when this action
    	// runs.
    	if (filters.isVisible()) {
				hideFilters();
				putValue(NAME, "Show Filters");
		  }
		  else {
				showFilters();
		  	putValue(NAME, "Hide Filters");
		  }
		}
	}

	public class measuresActionClass extends AbstractAction {
		public measuresActionClass(String text) {
			super(text);
		}

		public void actionPerformed(ActionEvent e) {
			// Same visibility test as the filters toggle, applied to GridWindow's measures window.
			if (GridWindow.measures.isVisible()) {
				hideMeasures();
				putValue(NAME, "Show Measures");
		  }
		  else {
				showMeasures();
		  	putValue(NAME, "Hide Measures");
		  }
		}
	}

	public class arrowsActionClass extends AbstractAction {
		public arrowsActionClass(String text) {
			super(text);
		}

		public void actionPerformed(ActionEvent e) {
			// Trajectory.drawArrows is static, so one flag governs the arrows of every trajectory,
			// and each branch repaints so the change shows at once.
			if (Trajectory.drawArrows) {
        Trajectory.drawArrows = false;
        putValue(NAME, "Show Arrows");
        gridWindow.repaint();
      }
      else {
        Trajectory.drawArrows = true;
        putValue(NAME, "Hide Arrows");
        gridWindow.repaint();
      }
		}
	}

	public class nodesActionClass extends AbstractAction {
		public nodesActionClass(String text) {
			super(text);
		}

		public void actionPerformed(ActionEvent e) {
      // Event nodes are drawn only while the static Trajectory.drawNodes is true; setUpWindow
      // tells the user to turn this on after filtering.
      if (Trajectory.drawNodes) {
        Trajectory.drawNodes = false;
        putValue(NAME, "Show Event Nodes");
        gridWindow.repaint();
      }
      else {
        Trajectory.drawNodes = true;
        putValue(NAME, "Hide Event Nodes");
        gridWindow.repaint();
      }
    }
  }

	public class hollowActionClass extends AbstractAction {
		public hollowActionClass(String text) {
			super(text);
		}

		public void actionPerformed(ActionEvent e) {
      // The label names the style the next click switches to: Hollow Nodes while filled, Filled
      // Nodes while hollow.
      if (Trajectory.hollowNodes) {
        Trajectory.hollowNodes = false;
        putValue(NAME, "Hollow Nodes");
        gridWindow.repaint();
      }
      else {
        Trajectory.hollowNodes = true;
        putValue(NAME, "Filled Nodes");
        gridWindow.repaint();
      }
    }
  }

	public class translucentActionClass extends AbstractAction {
		public translucentActionClass(String text) {
			super(text);
		}

		public void actionPerformed(ActionEvent e) {
      // Translucent or opaque drawing is a single static flag shared by all trajectories.
      if (Trajectory.translucentNodes) {
        Trajectory.translucentNodes = false;
        putValue(NAME, "Translucent Nodes");
        gridWindow.repaint();
      }
      else {
        Trajectory.translucentNodes = true;
        putValue(NAME, "Opaque Nodes");
        gridWindow.repaint();
      }
    }
  }

	public class startNodeActionClass extends AbstractAction {
		public startNodeActionClass(String text) {
			super(text);
		}

		public void actionPerformed(ActionEvent e) {
      if (Trajectory.markStartNode) {
        Trajectory.markStartNode = false;
        putValue(NAME, "Mark Start Node");
        gridWindow.repaint();
      }
      else {
        Trajectory.markStartNode = true;
        putValue(NAME, "Unmark Start Node");
        gridWindow.repaint();
      }
    }
  }

	public class transitionsActionClass extends AbstractAction {
		public transitionsActionClass(String text) {
			super(text);
		}

		public void actionPerformed(ActionEvent e) {
      // Transition lines are drawn only while Trajectory.drawTransitions is true; setUpWindow's
      // closing message points the user to this item.
      if (Trajectory.drawTransitions) {
        Trajectory.drawTransitions = false;
        putValue(NAME, "Show Transitions");
        gridWindow.repaint();
      }
      else {
        Trajectory.drawTransitions = true;
        putValue(NAME, "Hide Transitions");
        gridWindow.repaint();
      }
    }
  }

	public class missingActionClass extends AbstractAction {
		public missingActionClass(String text) {
			super(text);
		}

		public void actionPerformed(ActionEvent e) {
      // Same toggle pattern with Trajectory.drawMissing, repainting the grid after each flip.
      if (Trajectory.drawMissing) {
        Trajectory.drawMissing = false;
        putValue(NAME, "Show Missing");
        gridWindow.repaint();
      }
      else {
        Trajectory.drawMissing = true;
        putValue(NAME, "Hide Missing");
        gridWindow.repaint();
      }
    }
  }

  /**
   * Milliseconds elapsed since main began. startTime is set only in main, so the result is
   * meaningful only after main has run.
   */
  public static long timeSinceStart() {
    return (new Date().getTime() - startTime);
  }
}
