package QuadeDor;

import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 	One event of a trajectory: the values of the dyad's state variables from its onset to its
 	offset, and the node that shows it on the grid.
*/
public class DyadEvent implements HasVariables
{
	// The state variables, in the order of their addition.
	static List stateVars = new ArrayList();

	// Nodes that were given no colour share this one.
	static Colour defaultColour = new Colour( 0, 0, 255 );

	Trajectory trajectory;
	/**
	 * The offset equals the onset, a zero duration, until setOffset is called.
	 */
	double onset, offset;   // relative to the trajectory's onset
	Comparable[] state;     // one value per state variable, null when missing
	List inertValues;

	Colour nodeColour, nodeTranslucentColour;
	double[] nodePosition;  // one value in [0,1) per state variable: the node's place within its cell
	CellPanel cell;         // the cell under the current axes, null for a missing value

	// Node centres and sizes in grid coordinates, for the random and the diagonal layouts
	int randomX, randomY, diagonalX, diagonalY;
	double randomWidth, randomHeight, diagonalWidth, diagonalHeight;
	Ellipse2D.Double randomImage, diagonalImage;

	public DyadEvent ( Trajectory t, double on, Comparable[] s, List iv, Colour c, double[] position )
	{
		trajectory = t;
		onset = on;
		offset = on;
		state = s;
		inertValues = iv;
		setColour( c == null ? defaultColour : c );
		nodePosition = position == null ? getRandomPosition() : position;
	}

	public static void init()
	{
		// Existing events keep state arrays and positions indexed by the old list.
		stateVars = new ArrayList();
	}

	public static void addStateVariable( Variable v )
	{
		stateVars.add( v );
	}

	public static List getStateVariables()
	{
		return stateVars;
	}

	/**
	 * Labels match ignoring case.
	 */
	public static boolean isVariable( String label )
	{
		Iterator i = stateVars.iterator();
		while (i.hasNext())
			if (((Variable)i.next()).label.equalsIgnoreCase( label ))
				return true;
		return false;
	}

	public static Variable getVariable( String label )
	{
		Iterator i = stateVars.iterator();
		while (i.hasNext())
		{
			Variable v = (Variable)i.next();
			if (v.label.equalsIgnoreCase( label ))
				return v;
		}
		// An unknown label throws rather than returning null.
		throw new IllegalArgumentException( "Variable \"" + label + "\" not found." );
	}

	public static int numVariables()
	{
		return stateVars.size();
	}

	/**
	 * -1 for a variable that is not a state variable; getValue then fails on state[-1].
	 */
	public static int getVariableIndex( Variable v )
	{
		return stateVars.indexOf( v );
	}

	public static double[] getRandomPosition()
	{
		// One entry per state variable known now, so every variable must be added before events
		// are built.
		double[] position = new double[numVariables()];
		for (int i = 0; i < position.length; i++)
			position[i] = Math.random();
		return position;
	}

	public void setOffset( double off )
	{
		offset = off;
	}

	public double duration()
	{
		return offset - onset;
	}

	public Comparable getValue( Variable var )
	{
		return state[getVariableIndex( var )];
	}

	/**
	 * The index of this event's value among the variable's values, -1 for a missing value.
	 */
	public int getValueIndex( Variable var )
	{
		return var.getIndex( getValue( var ) );
	}

	public CellPanel getCell()
	{
		return GridWindow.getCell( this );
	}

	public void setColour( Colour c )
	{
		nodeColour = c;
		// Alpha 128 makes the translucent colour about half opaque.
		nodeTranslucentColour = new Colour( c.getRed(), c.getGreen(), c.getBlue(), 128 );
	}

	/**
	 * Finds the event's cell under the current axes again and places its node there.
	 */
	public void updateNode()
	{
		cell = GridWindow.getCell( this );
		updatePosition();
	}

	/**
	 * Places the node inside its cell: at nodePosition for the random layout, and along the
	 * cell's diagonal by the event's share of its trajectory's time for the diagonal layout. The
	 * node grows with its duration, up to half the cell.
	 */
	public void updatePosition()
	{
		// A node with a missing value has no cell and keeps its old place and images.
		if (cell == null)
			return;
		Rectangle b = cell.getBounds();
		// A trajectory of zero duration gives share 0 instead of dividing by zero.
		double share = trajectory.duration > 0 ? duration() / trajectory.duration : 0;
		// The size runs from a tenth of the cell (share 0) to half (share 1); share 0.25 gives 0.1
		// + 0.4 * 0.5 = 0.3.
		double size = 0.1 + 0.4 * Math.sqrt( share );
		randomWidth = diagonalWidth = size * b.width;
		randomHeight = diagonalHeight = size * b.height;

		double px = nodePosition[getVariableIndex( GridWindow.xVariable )];
		double py = nodePosition[getVariableIndex( GridWindow.yVariable )];
		// Offsetting by half the size and scaling by the free width keeps the whole node inside
		// the cell.
		randomX = (int)(b.x + randomWidth / 2 + px * (b.width - randomWidth));
		// Screen y grows downwards, so py 0 puts the node at the cell's bottom, matching row 0 at
		// the grid's bottom.
		randomY = (int)(b.y + b.height - randomHeight / 2 - py * (b.height - randomHeight));
		randomImage = new Ellipse2D.Double( randomX - randomWidth / 2, randomY - randomHeight / 2, randomWidth, randomHeight );

		// The event's midpoint as a share of its trajectory: an event from 20 to 40 in a
		// trajectory of 100 gives 0.3.
		double time = trajectory.duration > 0 ? (onset + duration() / 2) / trajectory.duration : 0;
		// The same share on x and y places nodes along the diagonal from bottom left to top right.
		diagonalX = (int)(b.x + diagonalWidth / 2 + time * (b.width - diagonalWidth));
		diagonalY = (int)(b.y + b.height - diagonalHeight / 2 - time * (b.height - diagonalHeight));
		diagonalImage = new Ellipse2D.Double( diagonalX - diagonalWidth / 2, diagonalY - diagonalHeight / 2, diagonalWidth, diagonalHeight );
	}
}
