package com.rennelor.vna.ui.chart;

import com.rennelor.vna.RfMath;
import com.rennelor.vna.data.DataPoint;
import com.rennelor.vna.data.SweepData;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * Paints the grid, axis labels, markers and traces. Frequency runs along the bottom, amplitude
 * uses the left scale and phase the right.
 */
final class PlotArea extends JPanel {

	private static final long serialVersionUID = 6785610100524613590L;
	
	/**
	 * Margins make room for the left amplitude labels, the right phase labels and the bottom
	 * frequency labels.
	 */
	private Insets insets = new Insets(10, 35, 25, 35);
	private Dimension netSize = new Dimension();
	final TraceChart chart;
	
	PlotArea(TraceChart chart) {
		this.chart = chart;
	}

	@Override
	public final Dimension getPreferredSize() {
		// Returns the shared Dimension constants, so callers must not modify the returned objects.
		return TraceChart.MAX_SIZE;
	}

	@Override
	public final Dimension getMinimumSize() {
		return TraceChart.MIN_SIZE;
	}

	/****************************
	 * Plot area painting logic *
	 ****************************/
	
	private int lastX;
	/**
	 * Previous point carried between drawPoint calls, so a connected point can draw a line back to
	 * it. It is only meaningful within one trace.
	 */
	private int lastYAmp;
	private int lastYPhs;
	private double lastPhs;

	/**
	 * Values are clamped to each axis range, so off-scale points sit on the plot edge instead of
	 * in the margins.
	 */
	private void drawPoint(Graphics g, DataPoint p, Color ampColor, Color phsColor, Color markerColor, boolean selected, boolean connected) {
		
		// convert frequency to display location
		double freq = RfMath.clampDouble(p.frequency, chart.frequencyAxis.min, chart.frequencyAxis.max);
		int x = chart.frequencyAxis.toPixel(freq, netSize.width) + insets.left;
		
		// draw amplitude point
		if (ampColor != null) {
			
			// convert amplitude to display location
			double amp = RfMath.clampDouble(p.magnitudeDb, chart.amplitudeAxis.min, chart.amplitudeAxis.max);
			// toPixel counts up from the bottom, while screen y grows downward, hence the
			// subtraction from height.
			int y = netSize.height - chart.amplitudeAxis.toPixel(amp, netSize.height) + insets.top;
			
			g.setColor(ampColor);
			if (markerColor != null) {
				
				// Selected points get a 7×7 square with a 5×5 fill in the marker color, other
				// points 5×5 with 3×3; without a marker color each point is a 3×3 dot.
				if (selected) {
					// display marker around selected traces && at marker location
					g.fillRect(x - 3, y - 3, 7, 7);
					g.setColor(markerColor);
					g.fillRect(x - 2, y - 2, 5, 5);
				}
				else {
					// display marker at data point on non-selected traces
					g.fillRect(x - 2, y - 2, 5, 5);
					g.setColor(markerColor);
					g.fillRect(x - 1, y - 1, 3, 3);
				}
			}
			else {
				g.fillRect(x - 1, y - 1, 3, 3);
			}
			
			if (connected) {
				g.drawLine(lastX, lastYAmp, x, y);
			}

			lastYAmp = y;
		}

		// draw phase point
		if (phsColor != null) {

			// convert phase to display location
			double angle = RfMath.clampDouble(p.angleDeg, chart.phaseAxis.min, chart.phaseAxis.max);
			int z = netSize.height - chart.phaseAxis.toPixel(angle, netSize.height) + insets.top;
			
			g.setColor(phsColor);
			if (markerColor != null) {
				
				if (selected) {
					// display marker around selected traces && at marker location
					g.fillRect(x - 3, z - 3, 7, 7);
					g.setColor(markerColor);
					g.fillRect(x - 2, z - 2, 5, 5);
				}
				else {
					// display marker at data point on non-selected traces
					g.fillRect(x - 2, z - 2, 5, 5);
					g.setColor(markerColor);
					g.fillRect(x - 1, z - 1, 3, 3);
				}
			}
			else {
				g.fillRect(x - 1, z - 1, 3, 3);
			}
			
			// skip the connecting line when the phase jumps by 90 degrees or more
			if (connected && Math.abs(lastPhs - p.angleDeg) < 90) {
				// The raw angles are compared: a wrap from +179 to -179 differs by 358, so no line
				// is drawn across the whole plot.
				g.drawLine(lastX, lastYPhs, x, z);
			}

			lastPhs = p.angleDeg;
			lastYPhs = z;
		}
		
		lastX = x;
	}
	
	@Override
	protected final void paintComponent(Graphics g) {
		super.paintComponent(g);

		// compute the plot area inside the insets
		netSize.width = getSize().width - insets.left - insets.right;
		// drawPoint uses netSize, so it must be set before any point is drawn; a 400×300 panel
		// gives a 330×265 plot.
		netSize.height = getSize().height - insets.top - insets.bottom;
		int width = netSize.width;
		int height = netSize.height;

		// only draw when the pane is large enough
		if (width > 0 && height > 0) {
			// lines for the vertical bars
			// Compute how many gridlines are needed. Last gridline starts
			// at "end".
			double end = chart.frequencyAxis.max + chart.frequencyAxis.step * 0.1;

			// Starts at -100 so the first label always draws. Each later label needs its gridline
			// at least 35 px right of the last one, so crowded labels are dropped while every
			// gridline is kept.
			int axisLabelX = -100;
			
			// for vertical (frequency) lines
			for (double x = chart.frequencyAxis.min; x < end; x += chart.frequencyAxis.step) {
				// The loop bound is max plus a tenth of a step, so rounding error from repeated
				// addition does not drop the gridline at max.
				int posX = insets.left + chart.frequencyAxis.toPixel(x, width);
				
				// gridline
				g.setColor(Color.DARK_GRAY);
				g.drawLine(posX, insets.top, posX, height + insets.top);

				// draw label, dynamically adding/removing labels
				if (posX >= axisLabelX) {
					
					// get rounded frequency
					g.setColor(Color.BLACK);
			        // Hz rounded to MHz, e.g. 2450000000 prints as "2450".
			        String text = String.format("%4d", Math.round(x/1000000));
			        
			        // compute vertical position
		    		int y = height + insets.top + insets.bottom / 2;
		    		FontMetrics metrics = g.getFontMetrics(g.getFont());
		    		// adjust centres the text on the gridline; yOffset moves the baseline so the
		    		// text is vertically centred on y.
		    		int adjust = (metrics.stringWidth(text)) / 2,
		    					yOffset = (metrics.getHeight() / 2) - metrics.getAscent();
		    		
		            g.drawString(text, posX - adjust, y - yOffset);
		            
		            axisLabelX = posX + 35;
		        }
			}

			// for each horizontal (amplitude) gridline
			double endY = chart.amplitudeAxis.max + chart.amplitudeAxis.step * 0.1;
			// Labels go bottom up, and each needs 20 px above the last. Starting at
			// Integer.MAX_VALUE lets the first label through.
			int axisLabelY = Integer.MAX_VALUE;
			for (double y = chart.amplitudeAxis.min; y < endY; y += chart.amplitudeAxis.step) {
				int posY = height - chart.amplitudeAxis.toPixel(y, height) + insets.top;
				
				// mark grid location
				g.setColor(Color.DARK_GRAY);
				g.drawLine(insets.left, posY, insets.left + width, posY);
				
				if (posY <= axisLabelY) {
					// plot this label
					g.setColor(Color.BLACK);
					TraceChart.drawRightAligned(g, String.format("%4d", Math.round(y)), insets.left - 2, posY);
					axisLabelY = posY - 20;
				}
			}
			
			endY = chart.phaseAxis.max + chart.phaseAxis.step * 0.1;
			axisLabelY = Integer.MAX_VALUE;
			// Phase gets labels only, with no gridlines; the amplitude lines are the only
			// horizontal grid.
			for (double y = chart.phaseAxis.min; y < endY; y += chart.phaseAxis.step) {
				int posY = height - chart.phaseAxis.toPixel(y, height) + insets.top;
				
				if (posY <= axisLabelY) {
					// plot this label
					g.setColor(Color.BLACK);
					// Right-aligned 2 px inside the panel's right edge, within the right inset.
					TraceChart.drawRightAligned(g, String.format("%4d\u00b0", Math.round(y)), getSize().width - 2, posY);
					axisLabelY = posY - 20;
				}
			}
		}
		
		// make sure we have a drawable area; if not, do not try to draw
		if (netSize.width <= 0 || netSize.height <= 0)
			return;
		
		// draw markers
		{				
			// marker lines
			for (Marker marker : chart.markers) {
	
				// marker position
				int posX = chart.frequencyAxis.toPixel(marker.frequency, netSize.width) + insets.left;
				
				g.setColor(marker.getColor());
				g.drawLine(posX, insets.top, posX, netSize.height + insets.top);
				
				// widen the marker line on larger plots
				if (netSize.width > 200) {
					// The marker line becomes three pixels wide once the plot is wider than 200
					// px.
					g.drawLine(posX - 1, insets.top, posX - 1, netSize.height + insets.top);
					g.drawLine(posX + 1, insets.top, posX + 1, netSize.height + insets.top);
				}
			}
		}
		
		// draw the traces on top of the grid
		if (chart.traces.isEmpty())
			return;
		
		// for each trace we have available...
		for (SweepData run : chart.traces) {
			
			// is this the selected trace?
			boolean selected = run.name.equals(chart.selectedName);
			
			// Every trace in chart.traces needs a bar in chart.traceList; a null here throws on
			// isShown.
			TraceToolBar panel = chart.traceList.getTrace(run.name);
			Color ampColor = (!panel.isShown(1) ? null : panel.getColor(1));
			Color phsColor = (!panel.isShown(2) ? null : panel.getColor(2));

			// for each data point...
			for (int i = 0; i < run.points.length; i++) {

				// The first point never connects, so a trace is not joined to the previous trace's
				// last point.
				drawPoint(g, run.points[i], ampColor, phsColor, null, selected, chart.drawIntermediate && i != 0);
			}
			
			// place additional marker on selected trace
			if (selected) {
				for (Marker marker : chart.markers) {
					
					// Markers for which pointAt yields no point are skipped.
					DataPoint markerPoint = run.pointAt(marker.frequency);
					if (markerPoint == null)
						continue;
					
					// Drawn unconnected, so the overlay adds no line from the trace's last point;
					// it still overwrites the stored last position.
					drawPoint(g, markerPoint, ampColor, phsColor, marker.color, selected, false);
				}
			}
		}
	}
}
