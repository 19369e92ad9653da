package QuadeDor;

import java.util.Comparator;

/**
 * Orders trajectories by file name.
 */
public class TSort implements Comparator
{
	public int compare( Object a, Object b )
	{
		// String.compareTo compares character codes, so upper-case names sort before lower-case
		// ones.
		return ((Trajectory)a).filename.compareTo( ((Trajectory)b).filename );
	}
}
