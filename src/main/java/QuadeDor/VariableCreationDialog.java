package QuadeDor;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The "Define Variables" dialog for an old-style data file, which has no <Config> block. Each row
 * proposes one variable: its name, whether it belongs to the trajectory or to the state (the
 * grid axes), and whether it is ordinal (integers) or categorical. OK creates the variables,
 * reads every state variable's values from the trajectory files and sets up the window; Cancel
 * quits.
 */
public class VariableCreationDialog extends JDialog
{
	static final String TRAJECTORY = "Trajectory";
	static final String STATE = "State";
	static final String ORDINAL = "Ordinal";
	static final String CATEGORICAL = "Categorical";

	static final String[] kinds = {TRAJECTORY, STATE};
	static final String[] types = {ORDINAL, CATEGORICAL};

	Container contentPane;

	/** One VariableRow per proposed variable, in screen order */
	Vector rows = new Vector();

	/**
	 * With 0 rows and 3 columns, rows grow as components are added three at a time. The header
	 * labels fill the first row, so each row must add name, kind and type in that order.
	 */
	JPanel rowsPanel = new JPanel( new GridLayout(0, 3, 5, 3) );

	JButton addButton = new JButton("Add Variable");
	JButton cancelButton = new JButton("Cancel");
	JButton okButton = new JButton("OK");

	/** Set by OK once the variables exist, so the constructor goes on to set up the window. */
	boolean accepted = false;

	/**
	 * The widgets of one proposed variable.
	 */
	class VariableRow
	{
		JTextField nameField = new JTextField(15);
		JComboBox kindBox = new JComboBox( kinds );
		JComboBox typeBox = new JComboBox( types );

		VariableRow( String name, String kind, String type )
		{
			nameField.setText( name );
			// A kind or type not in the list leaves the box at its first entry.
			kindBox.setSelectedItem( kind );
			typeBox.setSelectedItem( type );
		}
	}

	public VariableCreationDialog( GridWindow gW, String title, Vector trajVarTypes, Vector trajVarNames,
		Vector stateVarTypes, Vector stateVarNames )
	{
		// The grid window does not own the dialog: showing it would make the grid window
		// displayable before its grid is set up, and its title would be laid out at no width.
		super( (Frame)null, title, true );
		buildDialog();
		for (int i = 0; i < trajVarNames.size(); i++)
			addRow( (String)trajVarNames.get(i), TRAJECTORY, (String)trajVarTypes.get(i) );
		for (int i = 0; i < stateVarNames.size(); i++)
			addRow( (String)stateVarNames.get(i), STATE, (String)stateVarTypes.get(i) );
		// The dialog is modal, so the constructor does not return until OK or Cancel has closed
		// it.
		showDialog();
	}

	public VariableCreationDialog( GridWindow gW, String title )
	{
		super( (Frame)null, title, true );
		buildDialog();
		showDialog();
	}

	void buildDialog()
	{
		// Closing the window does nothing by itself; the listener below routes it through
		// cancel(), which quits.
		setDefaultCloseOperation( JDialog.DO_NOTHING_ON_CLOSE );
		addWindowListener( new WindowAdapter() {
			public void windowClosing( WindowEvent e )
			{
				cancel();
			}
		});

		rowsPanel.add( new JLabel("Name") );
		rowsPanel.add( new JLabel("Kind") );
		rowsPanel.add( new JLabel("Type") );

		JPanel buttonPanel = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
		buttonPanel.add( addButton );
		buttonPanel.add( cancelButton );
		buttonPanel.add( okButton );

		addButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e )
			{
				// New rows start as State and Categorical.
				addRow( "", STATE, CATEGORICAL );
				fitSize();
			}
		});
		cancelButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e )
			{
				cancel();
			}
		});
		okButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e )
			{
				ok();
			}
		});

		contentPane = getContentPane();
		((JPanel)contentPane).setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
		contentPane.add( new JLabel("Define the variables of this data file:"), BorderLayout.NORTH );
		contentPane.add( rowsPanel, BorderLayout.CENTER );
		contentPane.add( buttonPanel, BorderLayout.SOUTH );
		// Pressing Enter acts as OK.
		getRootPane().setDefaultButton( okButton );
	}

	/**
	 * Shows the dialog. It is modal, so this returns once OK or Cancel has closed it; after OK the
	 * window is set up from here.
	 */
	void showDialog()
	{
		fitSize();
		setLocationRelativeTo( null );
		setVisible( true );
		// Only after OK. Cancel quits instead of returning here.
		if (accepted)
			QuadeDor_2.app.setUpWindow();
	}

	void addRow( String name, String kind, String type )
	{
		VariableRow row = new VariableRow( name, kind, type );
		rows.add( row );
		rowsPanel.add( row.nameField );
		rowsPanel.add( row.kindBox );
		rowsPanel.add( row.typeBox );
	}

	void fitSize()
	{
		rowsPanel.revalidate();
		pack();
	}

	void cancel()
	{
		QuadeDor_2.app.quit(false);
	}

	/**
	 * Creates the variables, reads the state variables' values from the trajectory files and
	 * fixes them. A row without a name, or no State row, is refused with a message.
	 */
	void ok()
	{
		boolean stateFound = false;
		for (Iterator i = rows.iterator(); i.hasNext(); )
		{
			VariableRow row = (VariableRow)i.next();
			// Names are trimmed, so a name of only spaces is refused.
			if (row.nameField.getText().trim().length() == 0)
			{
				JOptionPane.showMessageDialog( this, "Every variable needs a name." );
				// Returning leaves the dialog open and creates no variable.
				return;
			}
			if (STATE.equals( row.kindBox.getSelectedItem() ))
				stateFound = true;
		}
		if (!stateFound)
		{
			JOptionPane.showMessageDialog( this, "At least one variable must be a State variable." );
			return;
		}

		// Variables are created only after every row passes the checks above. Two rows with the
		// same name both become variables.
		for (Iterator i = rows.iterator(); i.hasNext(); )
		{
			VariableRow row = (VariableRow)i.next();
			String name = row.nameField.getText().trim();
			Variable var;
			if (ORDINAL.equals( row.typeBox.getSelectedItem() ))
				var = new IntVariable( name );
			else
				var = new StringVariable( name );
			if (STATE.equals( row.kindBox.getSelectedItem() ))
				DyadEvent.addStateVariable( var );
			else
				Trajectory.addTrajectoryVariable( var );
		}

		try {
			// Runs after the variables are registered, because the column lookups go through
			// DyadEvent.
			readStateValues();
		} catch (IOException ex) {
			ex.printStackTrace();
			QuadeDor_2.quitDueToError( ex.getMessage() );
			// accepted stays false, so showDialog does not set up the window.
			return;
		}
		// Fixed only after every file is read, so the grid gets the complete value set.
		for (Iterator i = DyadEvent.getStateVariables().iterator(); i.hasNext(); )
			((Variable)i.next()).fixValues();

		accepted = true;
		// dispose ends the modal setVisible call in showDialog, which then sees accepted.
		dispose();
	}

	/**
	 * The grid needs every value of each state variable before any trajectory is read, so they
	 * are collected here from all trajectory files named in the data file's filename column.
	 */
	void readStateValues() throws IOException
	{
		BufferedReader dataReader = new BufferedReader( new FileReader( QuadeDor_2.app.openFile ) );
		Vector header = columnsOf( dataReader.readLine() );
		int fileColumn = -1;
		for (int c = 0; c < header.size(); c++)
			if (((String)header.get( c )).equalsIgnoreCase( "filename" ))
				fileColumn = c;
		String line;
		while ((line = dataReader.readLine()) != null)
		{
			Vector cells = columnsOf( line );
			if (fileColumn >= 0 && fileColumn < cells.size())
				readStateValues( QuadeDor_2.app.trajFolderName + cells.get( fileColumn ) );
		}
		dataReader.close();
	}

	/**
	 * Adds the values of every state variable column of one trajectory file. The last line holds
	 * only the final offset, so its absent cells are skipped.
	 */
	void readStateValues( String path ) throws IOException
	{
		BufferedReader trajReader = new BufferedReader( new FileReader( path ) );
		// The first line of a trajectory file holds the column labels.
		Vector labels = columnsOf( trajReader.readLine() );
		String line;
		while ((line = trajReader.readLine()) != null)
		{
			Vector cells = columnsOf( line );
			// A row shorter than the header stops at its last cell.
			for (int c = 0; c < labels.size() && c < cells.size(); c++)
			{
				String label = (String)labels.get( c );
				String cell = (String)cells.get( c );
				// Columns unknown to DyadEvent and empty cells are skipped.
				if (DyadEvent.isVariable( label ) && cell.length() > 0)
				{
					Variable var = DyadEvent.getVariable( label );
					var.addValue( var.valueOf( cell ) );
				}
			}
		}
		trajReader.close();
	}

	/**
	 * The tab separated cells of a line, trimmed, split as Trajectory splits them.
	 */
	static Vector columnsOf( String line )
	{
		Vector cells = new Vector();
		// StringTokenizer merges adjacent tabs, so "a\t\tb" gives two cells and shifts b left.
		StringTokenizer st = new StringTokenizer( line, "\t" );
		while (st.hasMoreTokens())
			cells.add( st.nextToken().trim() );
		return cells;
	}
}
