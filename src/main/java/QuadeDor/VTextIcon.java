package QuadeDor;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * An icon that draws text in its component's font, turned a quarter counter-clockwise (rotation
 * 2, reading upward), or unturned for any other rotation.
 */
public class VTextIcon implements Icon
{
	Component component;
	String text;
	int rotation;
	boolean fitted;  // whether the turned text must fit the component's size

	int width, height;  // the icon's size
	int ascent, textWidth;

	public VTextIcon( Component c, String t, int r, boolean f )
	{
		component = c;
		text = t;
		rotation = r;
		fitted = f;
		recalcDimensions();
	}

	/**
	 * Recomputes the icon's size from the component's font. When fitted, returns false if the
	 * text does not fit the component's current size.
	 */
	public boolean recalcDimensions()
	{
		FontMetrics fm = component.getFontMetrics( component.getFont() );
		textWidth = fm.stringWidth( text );
		ascent = fm.getAscent();
		int textHeight = fm.getHeight();
		// When turned, width and height swap: the line height becomes the width.
		width = rotation == 2 ? textHeight : textWidth;
		height = rotation == 2 ? textWidth : textHeight;
		if (fitted)
			return width <= component.getWidth() && height <= component.getHeight();
		return true;
	}

	public int getIconWidth()
	{
		return width;
	}

	public int getIconHeight()
	{
		return height;
	}

	public void paintIcon( Component c, Graphics g, int x, int y )
	{
		// A copy of the Graphics, so the hint, translate and rotate do not reach the caller's
		// context. It is disposed after drawing.
		Graphics2D g2 = (Graphics2D)g.create();
		g2.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
		g2.setFont( component.getFont() );
		g2.setColor( component.getForeground() );
		g2.translate( x, y );
		if (rotation == 2)
		{
			// Moving to the bottom edge and then turning -90° makes the text run upward. Drawing
			// at y = ascent then puts the glyph tops on the icon's left edge.
			g2.translate( 0, height );
			g2.rotate( -Math.PI / 2 );
		}
		g2.drawString( text, 0, ascent );
		g2.dispose();
	}
}
