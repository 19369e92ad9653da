package QuadeDor;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Iterator;

import javax.swing.JPanel;

/**
 * The panel that holds the grid's cells and draws the visible trajectories over them.
 */
public class Grid extends JPanel
{
	GridWindow gridWindow;

	public Grid( GridWindow gW )
	{
		gridWindow = gW;
	}

	/**
	 * Once the cells are laid out, the nodes are placed in them again, so they follow a resize,
	 * squaring or an axis switch.
	 */
	public void doLayout()
	{
		super.doLayout();
		// Before any data is loaded there are no trajectories to place.
		if (GridWindow.allTrajectories != null)
			GridWindow.allTrajectories.updateNodes();
	}

	public void paint( Graphics g )
	{
		// Cells are painted first, so trajectories are drawn over them.
		super.paint( g );
		if (GridWindow.visibleTrajectories == null)
			return;
		Graphics2D g2 = (Graphics2D)g;
		// Antialiasing smooths the node ellipses and the lines between them.
		g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
		Iterator i = GridWindow.visibleTrajectories.iterator();
		while (i.hasNext())
			((Trajectory)i.next()).draw( g2, gridWindow.nodeLayout, GridWindow.minTime, GridWindow.maxTime );
	}
}
