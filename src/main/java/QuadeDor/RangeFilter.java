package QuadeDor;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Filter for an integer variable: keeps the trajectories whose value lies between a low and a
 * high bound, both inclusive. Both bounds are limited to the variable's range and start at its
 * ends, so a new filter excludes nothing.
 */
class RangeFilter extends Filter
{
	JSpinner low;
	JSpinner high;

	ChangeListener spinnerListener = new ChangeListener() {
		public void stateChanged( ChangeEvent evt )
		{
			changed();
		}
	};

	public RangeFilter( Variable v, TrajectorySet all )
	{
		super( v );
		// The variable's minimum and maximum must be Integers.
		int min = ((Integer)v.minValue()).intValue();
		int max = ((Integer)v.maxValue()).intValue();

		// Each spinner is held within the variable's range, stepping by 1.
		low = new JSpinner( new SpinnerNumberModel( min, min, max, 1 ) );
		high = new JSpinner( new SpinnerNumberModel( max, min, max, 1 ) );
		low.addChangeListener( spinnerListener );
		high.addChangeListener( spinnerListener );

		panel.add( new JLabel( v.label + ":" ) );
		panel.add( low );
		panel.add( new JLabel( "to" ) );
		panel.add( high );
	}

	int getLow()
	{
		// The spinner model gives a Number, so the cast needs no particular subclass.
		return ((Number)low.getValue()).intValue();
	}

	int getHigh()
	{
		return ((Number)high.getValue()).intValue();
	}

	void filter( TrajectorySet trajectories )
	{
		// Read once, so the whole pass uses the same bounds.
		int lowValue = getLow();
		int highValue = getHigh();
		// Collected first, then removed, so the set is not changed while it is iterated.
		Vector excluded = new Vector();
		Iterator i = trajectories.iterator();
		while (i.hasNext())
		{
			Trajectory curTraj = (Trajectory)i.next();
			Integer value = (Integer)curTraj.getValue( variable );
			// Bounds are inclusive: 2 to 5 keeps 2 and 5 and drops 6. If low exceeds high, every
			// trajectory with a value is excluded.
			if (value != null && (value.intValue() < lowValue || value.intValue() > highValue))
				excluded.add( curTraj );
		}
		i = excluded.iterator();
		while (i.hasNext())
			trajectories.remove( i.next() );
	}
}
