/*
 * Draws points on a square polar plot: records are turned from magnitude and phase into x and y,
 * the running bounds of all points set one common scale, and paintComponent draws axes through the
 * origin, rings of constant magnitude labelled in dB, then the points joined in the order added.
 */
package com.rennelor.vna.ui.chart;

import com.rennelor.vna.RfMath;
import com.rennelor.vna.measurement.MeasurementRecord;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

public final class PlotPanel extends JPanel {
	private static final long serialVersionUID = -6907193225490784888L;

	/**
	 * Bounds start at 0 and only widen, so the origin always lies inside the scaled range.
	 */
	private double minX = 0, minY = 0;
	private double maxX = 0, maxY = 0;

	/**
	 * PlotPoint entries in the order added; each is joined to the one before when it has a line
	 * color.
	 */
	private List points = new ArrayList();

	private Dimension size = new Dimension(600, 600);

	public final void clear() {
		reset(false);
	}

	/**
	 * Empties the points and collapses the bounds back to the origin.
	 */
	private void reset(boolean resetScale) {
		minX = minY = 0;
		maxX = maxY = 0;
		points.clear();
	}

	public final void addPoint(double x, double y, Color color, Color lineColor) {
		// The first point has nothing to join, so its line color is dropped; this holds again
		// after clear.
		if (points.isEmpty())
			lineColor = null;
		points.add(new PlotPoint(this, x, y, color, lineColor));
		if (x < minX)
			minX = x;
		if (y < minY)
			minY = y;
		if (x > maxX)
			maxX = x;
		if (y > maxY)
			maxY = y;
	}

	/**
	 * Polar to Cartesian: magnitude 0.5 at phase pi/2 gives x near 0 and y 0.5.
	 */
	private void addPolarPoint(MeasurementRecord datum, Color color, Color lineColor) {
		double r = datum.getMagnitude();
		double theta = datum.getPhaseRadians();
		double x = r * Math.cos(theta);
		double y = r * Math.sin(theta);
		addPoint(x, y, color, lineColor);
	}

	/**
	 * A null list adds nothing; each element is cast to MeasurementRecord.
	 */
	public final void addPoints(ArrayList data, Color color, Color lineColor) {
		if (data != null) {
			int n = data.size();
			for (int i = 0; i < n; i++) {
				MeasurementRecord datum = (MeasurementRecord) data.get(i);
				addPolarPoint(datum, color, lineColor);
			}
		}
	}

	public final void setPlotSize(Dimension size) {
		this.size = size;
	}

	/**
	 * Preferred, maximum and minimum sizes all return the set size, so layouts keep this panel at
	 * that fixed size.
	 */
	@Override
	public final Dimension getPreferredSize() {
		return size;
	}

	@Override
	public final Dimension getMaximumSize() {
		return size;
	}

	@Override
	public final Dimension getMinimumSize() {
		return size;
	}

	@Override
	protected final void paintComponent(Graphics g) {
		super.paintComponent(g);
		Dimension size = getSize();
		// The plot area is a square as large as the shorter side.
		int plotSize = Math.min(size.height, size.width);
		double contentSize = Math.max(maxX - minX, maxY - minY);
		// The larger of the x and y ranges plus 10% fills the square, giving both axes one scale;
		// e.g. a range of 2 in a 660-pixel square gives 300 pixels per unit.
		double unitSize = plotSize / (contentSize * 1.1);
		// Offsets in data units: a 5% margin past the minimum plus half the unused width centres
		// the square; yOffset subtracts half the unused height because pixel y grows downward.
		double xOffset = contentSize * 0.05 - minX
				+ (size.width - plotSize) / (2 * unitSize);
		double yOffset = contentSize * 0.05 - minY
				- (size.height - plotSize) / (2 * unitSize);
		int x0 = 0, y0 = 0;
		// Pixel position of the origin, where the light gray axes cross.
		int xAxis = (int) Math.round(unitSize * (0 + xOffset));
		int yAxis = (int) Math.round(plotSize - unitSize * (0 + yOffset));
		g.setColor(Color.LIGHT_GRAY);
		g.drawLine(xAxis, 0, xAxis, size.height);
		g.drawLine(0, yAxis, size.width, yAxis);

		// Rings start at magnitude 10 and shrink by a factor of 10^-0.1, about 0.794, each step.
		double factor = Math.pow(10, -1.0 / 10);
		double val = 10.0;

		int labelInterval = 5;
		int count = 0;

		while (val >= 0.0009) {
			// count starts at 0, so the first ring is labelled and then every fifth one: 10, about
			// 3.16, 1, about 0.316 and so on.
			count--;
			boolean label = false;
			if (count <= 0) {
				count = labelInterval;
				// The tolerance lets the ring near magnitude 1, reached after ten rounded
				// multiplications, be drawn black.
				g.setColor((val > 0.99 && val < 1.01) ? Color.BLACK : Color.GRAY);
				label = true;
			} else
				g.setColor(Color.LIGHT_GRAY);
			int radius = (int) Math.round(val * unitSize);
			// Rings only shrink, so the first one under 10 pixels ends the loop, as every later
			// one would be smaller.
			if (radius < 10)
				break;
			if (label) {
				int dB = (int) Math.round(RfMath.toDecibels(val));
				// Labels sit just above the ring's top; if that is within 12 pixels of the panel
				// top they go below the ring's bottom.
				int y = yAxis - radius - 1;
				if (y < 12)
					y = yAxis + radius + 12;
				g.drawString(Integer.toString(dB) + " dB", xAxis - 10, y);
			}
			g.drawOval(xAxis - radius, yAxis - radius, 2 * radius, 2 * radius);
			val *= factor;
		}
		// x0 and y0 start at 0, but no line is drawn from them because the first point never has a
		// line color.
		Iterator it = points.iterator();
		while (it.hasNext()) {
			PlotPoint point = (PlotPoint) it.next();
			int x1 = (int) Math.round(unitSize * (point.x + xOffset));
			int y1 = (int) Math.round(plotSize - unitSize * (point.y + yOffset));
			g.setColor(point.color);
			// A 3-by-3 pixel square centred on the point.
			g.fillRect(x1 - 1, y1 - 1, 3, 3);
			if (point.lineColor != null) {
				g.setColor(point.lineColor);
				g.drawLine(x1, y1, x0, y0);
			}
			x0 = x1;
			y0 = y1;
		}
	}
}
