/*
 * Holds one plotted point's position and colors; a null lineColor means no line to the previous
 * point.
 */
package com.rennelor.vna.ui.chart;

import java.awt.Color;

public final class PlotPoint {
	final double x, y;
	final Color color, lineColor;
	private PlotPanel plot;
	public PlotPoint(PlotPanel plot, double x, double y, Color color,
			Color lineColor) {
		this.plot = plot;
		this.x = x;
		this.y = y;
		this.color = color;
		this.lineColor = lineColor;
	}
}
