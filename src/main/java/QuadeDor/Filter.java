package QuadeDor;

import java.util.Observable;

import javax.swing.JPanel;

/**
 * A filter on one trajectory variable. Its controls live in panel; whenever they change, the
 * filter notifies its observers (the GridWindow), which then refilters the visible trajectories.
 */
abstract class Filter extends Observable
{
	Variable variable;	// the trajectory variable this filter tests
	JPanel panel;		// the filter's controls

	public Filter( Variable v )
	{
		variable = v;
		// Subclasses fill the panel and may set their own layout.
		panel = new JPanel();
	}

	/**
	 * Removes from the given set the trajectories this filter excludes. A trajectory whose value
	 * for the variable is missing (null) is always kept.
	 */
	abstract void filter( TrajectorySet trajectories );

	/**
	 * Called by subclasses when their controls change.
	 */
	protected void changed()
	{
		// Without setChanged, notifyObservers does nothing.
		setChanged();
		notifyObservers();
	}
}
