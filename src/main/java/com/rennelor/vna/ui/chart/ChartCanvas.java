/*
 * Paints the Smith chart background chosen by the view's impedance mode, then every trace's points
 * and a marker square for each marker frequency the trace contains. drawPoint maps reflection
 * coefficients to pixels and remembers the last pixel, so connecting lines rely on points being
 * drawn in order.
 */
package com.rennelor.vna.ui.chart;

import com.rennelor.vna.RfMath;
import com.rennelor.vna.data.DataPoint;
import com.rennelor.vna.data.SweepData;
import com.rennelor.vna.math.Complex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

final class ChartCanvas extends JPanel {
    private static final long serialVersionUID = -1158453557911138874L;

    final SmithChartView chart;
    /**
     * Pixel of the previous drawPoint call; the next call with connect set draws its line from
     * here.
     */
    private int lastX, lastY;

    ChartCanvas(SmithChartView chart) {
        super();
        this.chart = chart;
    }

    @Override
    public final Dimension getPreferredSize() {
        return SmithChartView.imageSize;
    }
    @Override
    public final Dimension getMaximumSize() {
        return SmithChartView.imageSize;
    }
    @Override
    public final Dimension getMinimumSize() {
        return SmithChartView.imageSize;
    }

    private void drawPoint(Graphics g, DataPoint dp, Color color, Color markerColor, boolean selected, boolean connect) {
        Complex finalPt;
        double mag = dp.complex.abs();
        // Points beyond maxMagnitude are pulled in to that radius with unchanged phase.
        if (mag > chart.maxMagnitude) {
            finalPt = Complex.fromPolar(chart.maxMagnitude, dp.complex.getPhase());
        } else {
            finalPt = dp.complex.copy();
        }

        /* Map the reflection coefficient onto image pixel coordinates */
        finalPt = finalPt.multiply(chart.origin);
        // Conjugating flips the imaginary sign because screen y grows downward; with origin 274
        // and center 324, Γ = 0.5+0.5i gives 137+137i, then 137−137i, then pixel (461, 187).
        finalPt = finalPt.conjugate();
        finalPt = finalPt.add(chart.center);

        g.setColor(color);

        int x = (int) Math.round(finalPt.getReal());
        int y = (int) Math.round(finalPt.getImag());
        // Clamping leaves three pixels to each edge so the largest 7×7 marker square stays inside
        // the canvas.
        x = RfMath.clampInt(x, 3, getWidth() - 4);
        y = RfMath.clampInt(y, 3, getHeight() - 4);

        if (connect) {
            g.drawLine(lastX, lastY, x, y);
        }

        if (markerColor != null) {
            // Selected traces get larger marker squares: a 7×7 outline with a 5×5 center versus
            // 5×5 with 3×3.
            if (selected) {
                g.fillRect(x - 3, y - 3, 7, 7);
                g.setColor(markerColor);
                g.fillRect(x - 2, y - 2, 5, 5);
            } else {
                g.fillRect(x - 2, y - 2, 5, 5);
                g.setColor(markerColor);
                g.fillRect(x - 1, y - 1, 3, 3);
            }
        } else {
            g.fillRect(x - 1, y - 1, 3, 3);
        }

        lastX = x;
        lastY = y;
    }

    @Override
    protected final void paintComponent(Graphics g) {
        super.paintComponent(g);

        BufferedImage img = chart.impedanceMode ? SmithChartView.smithImage : SmithChartView.smithImageFlipped;
        if (img != null) {
            g.drawImage(img, 0, 0, null);
        }

        if (chart.traces != null && !chart.traces.isEmpty()) {
            for (SweepData trace : chart.traces) {
                boolean selected = trace.name.equals(chart.selectedName);
                Color color = chart.traceList.getTrace(trace.name).getColor(0);

                int j = 0;
                for (DataPoint point : trace.points) {
                    // The first point of each trace draws no line, so one trace never joins the
                    // previous trace's end.
                    drawPoint(g, point, color, null, selected, chart.connectSegments && (j != 0));
                    j += 1;
                }

                for (Marker marker : chart.markers) {
                    DataPoint point = trace.pointAt(marker.frequency);
                    if (point != null) {
                        drawPoint(g, point, color, marker.color, selected, false);
                    }
                }
            }
        }
    }
}
