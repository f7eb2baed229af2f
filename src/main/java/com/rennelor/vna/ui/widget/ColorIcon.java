/*
 * Paints a fixed-size rectangle of one colour as a Swing icon, with an optional outline in a
 * border colour and an optional second icon painted over it at the same origin.
 */
package com.rennelor.vna.ui.widget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public final class ColorIcon implements Icon
{
	private Color fillColor;
	private int width;
	private int height;
	private Color borderColor;
	private Icon overlay;
	
	private ColorIcon(Color fillColor, int width, int height)
	{
		this.fillColor = fillColor;
		this.width = width;
		this.height = height;
	}
	
	public ColorIcon(Color fillColor, int width, int height, Color borderColor)
	{
		this(fillColor, width, height);
		this.borderColor = borderColor;
	}
	
	public ColorIcon(Color fillColor, int width, int height, Color borderColor, Icon overlay)
	{
		this(fillColor, width, height, borderColor);
		this.overlay = overlay;
	}
	
	@Override
	public final void paintIcon(Component c, Graphics g, int x, int y)
	{
		g.setColor(fillColor);
		// drawRect with the same arguments outlines width by height pixels, while fillRect covers
		// one pixel less in each direction, so the border closes the right and bottom edges that
		// the fill leaves open.
		g.fillRect(x,  y,  width - 1, height - 1);
		
		if (borderColor != null)
		{
			g.setColor(borderColor);
			g.drawRect(x, y, width - 1, height - 1);
		}
		
		if (overlay != null)
		{
			overlay.paintIcon(c, g, x, y);
		}
	}

	@Override
	public final int getIconWidth()
	{
		return width;
	}

	@Override
	public final int getIconHeight()
	{
		return height;
	}

}
