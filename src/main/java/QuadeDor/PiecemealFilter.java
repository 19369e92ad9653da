package QuadeDor;

import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JCheckBox;

/**
 * Filter for a string variable: one check box per value of the variable. Trajectories whose value
 * is unchecked are excluded. All boxes start checked, so a new filter excludes nothing.
 */
class PiecemealFilter extends Filter
{
	/**
	 * Keys are the variable's values at construction; a later value has no box and is always kept.
	 */
	Map checkBoxes = new HashMap();	// value -> its JCheckBox

	ItemListener boxListener = new ItemListener() {
		public void itemStateChanged( ItemEvent evt )
		{
			changed();
		}
	};

	public PiecemealFilter( Variable v, TrajectorySet all )
	{
		super( v );
		panel.setLayout( new GridLayout( 0, 1 ) );
		// The boxes follow the order of the variable's values.
		Iterator i = v.getValues().iterator();
		while (i.hasNext())
		{
			Comparable value = (Comparable)i.next();
			// Checked at start, so the new filter excludes nothing.
			JCheckBox box = new JCheckBox( v.getLabel( value ), true );
			box.addItemListener( boxListener );
			checkBoxes.put( value, box );
			panel.add( box );
		}
	}

	void filter( TrajectorySet trajectories )
	{
		// Collected first, then removed, so the set is not changed while it is iterated.
		Vector excluded = new Vector();
		Iterator i = trajectories.iterator();
		while (i.hasNext())
		{
			Trajectory curTraj = (Trajectory)i.next();
			Comparable value = curTraj.getValue( variable );
			if (value == null)
				continue;
			// The lookup uses the value's equals and hashCode, so the trajectory's value must
			// equal a key.
			JCheckBox box = (JCheckBox)checkBoxes.get( value );
			// A value with no check box cannot be unchecked, so it is kept.
			if (box != null && !box.isSelected())
				excluded.add( curTraj );
		}
		i = excluded.iterator();
		while (i.hasNext())
			trajectories.remove( i.next() );
	}
}
