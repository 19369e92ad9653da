package QuadeDor;

import java.awt.Color;

/**
 * A node colour. While disableEquals is set (during a drawing pass), equals compares identity
 * only, so nodes sharing one Colour object are recognised without comparing components.
 */
public class Colour extends Color
{
	/**
	 * Static, so it switches the equality of every Colour at once.
	 */
	static boolean disableEquals = false;

	public Colour( int r, int g, int b )
	{
		super( r, g, b );
	}

	public Colour( int r, int g, int b, int a )
	{
		super( r, g, b, a );
	}

	public Colour( int rgb, boolean hasAlpha )
	{
		super( rgb, hasAlpha );
	}

	/**
	 * Null for null.
	 */
	public static Colour getColour( Color c )
	{
		if (c == null)
			return null;
		return new Colour( c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha() );
	}

	public static Colour getColour( int rgb, boolean hasAlpha )
	{
		return new Colour( rgb, hasAlpha );
	}

	/**
	 * The colour of a line between nodes of colours a and b: a when they are equal, else their mix.
	 */
	public static Colour getColour( Colour a, Colour b )
	{
		// Under disableEquals only the same object matches; equal-valued distinct colours still
		// mix to the same components.
		if (a.equals( b ))
			return a;
		// Integer halves round down: (255,0,0,255) with (0,0,255,255) gives (127,0,127,255).
		return new Colour( (a.getRed() + b.getRed()) / 2, (a.getGreen() + b.getGreen()) / 2,
			(a.getBlue() + b.getBlue()) / 2, (a.getAlpha() + b.getAlpha()) / 2 );
	}

	public boolean equals( Object o )
	{
		if (disableEquals)
			return this == o;
		return super.equals( o );
	}
}
