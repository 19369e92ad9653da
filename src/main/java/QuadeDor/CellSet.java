package QuadeDor;

import java.util.HashSet;

/**
 * A set of grid cells (CellPanels), such as the selection or a named region.
 */
public class CellSet extends HashSet
{
	/** The region's name, "" when unnamed */
	String regionName = "";

	public CellSet()
	{
	}

	/**
	 * Copies the membership and the name; the CellPanels themselves are shared.
	 */
	public CellSet( CellSet cells )
	{
		super( cells );
		regionName = cells.regionName;
	}

	public String toString()
	{
		return regionName;
	}
}
