package QuadeDor;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Holds the time window slider and one row per active filter. Filters are created and dropped
 * through the GridWindow, which observes them and refilters when they change.
 */
public class FiltersWindow extends JFrame
{
	GridWindow gridWindow;

	Container contentPane;

	TimeSlider timeSlider;

	JPanel timePanel = new JPanel( new BorderLayout() );
	JPanel filtersPanel = new JPanel();

	/**
	 * Used to find a filter's row again when it is removed.
	 */
	Map filterRows = new HashMap();	// Filter -> the row panel showing it

	public FiltersWindow( GridWindow gW )
	{
		super("Filters");
		SymWindow aSymWindow = new SymWindow();
		this.addWindowListener(aSymWindow);
		gridWindow = gW;

		contentPane = this.getContentPane();
		((JPanel)contentPane).setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
		contentPane.setLayout( new BorderLayout() );

		// The slider's constructor sets the grid's time bounds to the whole span.
		timeSlider = new TimeSlider( 0, (int)Math.ceil(Trajectory.maxDuration),
			0, (int)Math.ceil(Trajectory.maxDuration), gridWindow );
		timePanel.setBorder( BorderFactory.createTitledBorder( "Time Window" ) );
		timePanel.add( timeSlider.panel, BorderLayout.CENTER );
		contentPane.add( timePanel, BorderLayout.NORTH );

		// The rows sit at the top of a holder, so they keep their height when the window grows.
		filtersPanel.setLayout( new BoxLayout( filtersPanel, BoxLayout.Y_AXIS ) );
		JPanel filtersHolder = new JPanel( new BorderLayout() );
		filtersHolder.add( filtersPanel, BorderLayout.NORTH );
		contentPane.add( filtersHolder, BorderLayout.CENTER );

		pack();
	}

	/**
	 * Asks for a trajectory variable and adds a filter on it. A new filter excludes nothing, so
	 * no refiltering is needed here.
	 */
	public void addFilter()
	{
		List variables = Trajectory.getTrajectoryVariables();
		if (variables.isEmpty())
		{
			JOptionPane.showMessageDialog( this, "There are no trajectory variables to filter on." );
			return;
		}
		Object[] variablesArray = variables.toArray();
		// The first variable is the default choice; cancelling returns null.
		Object choice = JOptionPane.showInputDialog( this, "Filter on variable:", "Add Filter",
			JOptionPane.PLAIN_MESSAGE, null, variablesArray, variablesArray[0] );
		if (choice == null)
			return;
		Variable variable = (Variable)choice;

		final Filter f = gridWindow.createFilter( variable );

		final JPanel row = new JPanel( new BorderLayout() );
		row.setBorder( BorderFactory.createTitledBorder( variable.label ) );
		row.add( f.panel, BorderLayout.CENTER );
		JButton removeButton = new JButton( "Remove" );
		removeButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent evt )
			{
				// The filter is dropped before refiltering so it is no longer applied; the window
				// then shrinks to the remaining rows.
				gridWindow.removeFilter( f );
				filterRows.remove( f );
				filtersPanel.remove( row );
				gridWindow.filter();
				gridWindow.repaint();
				filtersPanel.revalidate();
				pack();
				repaint();
			}
		});
		JPanel buttonPanel = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
		buttonPanel.add( removeButton );
		row.add( buttonPanel, BorderLayout.SOUTH );

		filterRows.put( f, row );
		filtersPanel.add( row );
		filtersPanel.revalidate();
		pack();
	}

	/**
	 * Drops every filter and returns the time window to the whole span, then refilters.
	 */
	public void resetFilters()
	{
		// Rows are removed while the keys are iterated and the map is cleared only afterwards, as
		// removing keys in the loop would throw ConcurrentModificationException.
		Iterator i = filterRows.keySet().iterator();
		while (i.hasNext())
		{
			Filter f = (Filter)i.next();
			gridWindow.removeFilter( f );
			filtersPanel.remove( (JPanel)filterRows.get( f ) );
		}
		filterRows.clear();
		// Refiltering follows both the removals and the reset.
		timeSlider.reset();
		gridWindow.filter();
		filtersPanel.revalidate();
		pack();
		repaint();
	}

	/**
	 * Closing only hides the window; the filters stay in force.
	 */
	class SymWindow extends WindowAdapter
	{
		public void windowClosing( WindowEvent event )
		{
			setVisible(false);
		}
	}
}
