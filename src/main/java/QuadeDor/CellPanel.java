package QuadeDor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * One cell of the grid: column x and row y of the current axes' values.
 */
public class CellPanel extends JPanel
{
	/**
	 * Shared by every cell; a change shows on the next outline drawn.
	 */
	static Color outlineColour = Color.black;
	static int outlineWidth = 3;

	/**
	 * Indexes into the x and y variables' value lists, as toString reads them.
	 */
	int x, y;
	boolean selected = false;

	public CellPanel( int col, int row, Color background, Dimension size, MouseListener listener )
	{
		x = col;
		y = row;
		setBackground( background );
		setPreferredSize( size );
		// The size is set directly as well as preferred.
		setSize( size );
		addMouseListener( listener );
	}

	public boolean getSelected()
	{
		return selected;
	}

	/**
	 * A cell that is deselected loses its outline at once; a selected cell's outline depends on
	 * its neighbours, so it is drawn by setBorder once they are settled.
	 */
	public void setSelected( boolean s )
	{
		selected = s;
		if (!s)
			setBorder( (Border)null );
	}

	/**
	 * Outlines the selection: a selected cell draws an edge on each side whose neighbour is not
	 * selected. Row 0 is at the bottom of the grid, so the neighbour above has the next row.
	 */
	public void setBorder()
	{
		// A neighbour outside the grid counts as unselected, so the selection's edge along the
		// grid's rim is drawn too.
		setOutline( selected && !isSelected( x, y + 1 ), selected && !isSelected( x - 1, y ),
			selected && !isSelected( x, y - 1 ), selected && !isSelected( x + 1, y ) );
	}

	/**
	 * Outlines each of the given regions (CellSets) that holds this cell: an edge on each side
	 * whose neighbour is outside that region.
	 */
	public void setBorder( Object[] regions )
	{
		boolean top = false, left = false, bottom = false, right = false;
		for (int i = 0; i < regions.length; i++)
		{
			CellSet region = (CellSet)regions[i];
			if (region.contains( this ))
			{
				// HashSet.contains(null) is false for a set without null, so a missing neighbour
				// gets an edge.
				top |= !region.contains( GridWindow.getCell( x, y + 1 ) );
				left |= !region.contains( GridWindow.getCell( x - 1, y ) );
				bottom |= !region.contains( GridWindow.getCell( x, y - 1 ) );
				right |= !region.contains( GridWindow.getCell( x + 1, y ) );
			}
		}
		// Edges from several regions add up; a cell on two region rims gets both edges.
		setOutline( top, left, bottom, right );
	}

	private static boolean isSelected( int c, int r )
	{
		CellPanel neighbour = GridWindow.getCell( c, r );
		return neighbour != null && neighbour.selected;
	}

	private void setOutline( boolean top, boolean left, boolean bottom, boolean right )
	{
		// With no edge the border is removed rather than set to a zero-width matte.
		if (top || left || bottom || right)
			setBorder( BorderFactory.createMatteBorder( top ? outlineWidth : 0, left ? outlineWidth : 0,
				bottom ? outlineWidth : 0, right ? outlineWidth : 0, outlineColour ) );
		else
			setBorder( (Border)null );
	}

	/**
	 * Names the cell by its x and y value labels under the current axes.
	 */
	public String toString()
	{
		Variable xVar = GridWindow.xVariable, yVar = GridWindow.yVariable;
		// Both axis variables must be set, and x and y must be valid indexes into their values.
		return xVar.getLabel( (Comparable)xVar.getValues().get( x ) ) + "," + yVar.getLabel( (Comparable)yVar.getValues().get( y ) );
	}
}
