/*
 * Draws sweep traces as reflection coefficients over a shared chart image, switching between
 * impedance and admittance grids. The constructor loads the shared image on first use, builds a
 * 180°-rotated copy for admittance mode, sets the pixel scale ChartCanvas uses, and places the
 * chart-type and marker toolbars. formatInfo turns a point into Γ, Z or Y and an equivalent R with
 * C or L.
 */
package com.rennelor.vna.ui.chart;

import com.rennelor.vna.RfMath;
import com.rennelor.vna.data.DataPoint;
import com.rennelor.vna.data.TraceManager;
import com.rennelor.vna.math.Complex;
import com.rennelor.vna.ui.res.Resources;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public final class SmithChartView extends ChartView {
    /**
     * Shared by all instances; ChartCanvas draws smithImage in impedance mode and
     * smithImageFlipped otherwise.
     */
    static BufferedImage smithImage;
    static BufferedImage smithImageFlipped;
    static Dimension imageSize;

    /**
     * Default trace colors by name; names not listed fall back to black in createTrace.
     */
    private static HashMap traceColors = new HashMap();
    private static ArrayList defaultTraces = new ArrayList();

    static {
        traceColors.put("S11", Color.BLACK);
        traceColors.put("S21", Color.ORANGE.darker());
        traceColors.put("S22", Color.MAGENTA.darker());
        traceColors.put("S12", Color.RED.darker());
        traceColors.put("circuit", Color.GREEN.darker());
        defaultTraces.add("S11");
    }

    /**
     * Pixel position of Γ = 0 on the image.
     */
    Complex center;
    /**
     * Pixels per unit |Γ| with zero phase, so |Γ| = 1 lands 274 pixels from center.
     */
    Complex origin;
    /**
     * Largest |Γ| plotted; ChartCanvas clips beyond it, reaching about 318 pixels from center
     * (1.16 × 274).
     */
    double maxMagnitude = 1.16;
    boolean impedanceMode = true;
    boolean connectSegments = true;

    @SuppressWarnings("CallToPrintStackTrace")
    public SmithChartView(TraceManager traceMgr) {
        super(traceMgr);

        // The guard tests the flipped image, so a failed load leaves it null and the next instance
        // retries.
        if (smithImageFlipped == null) {
            try {
                smithImage = Resources.loadImage("Smith650.png");
                imageSize = new Dimension(smithImage.getWidth(), smithImage.getHeight());

                // Scaling by −1 on both axes then translating maps pixel (x, y) to (w−1−x, h−1−y),
                // a 180° rotation that turns the impedance grid into the admittance grid.
                AffineTransform vtrans = AffineTransform.getScaleInstance(-1.0, -1.0);
                vtrans.translate(-smithImage.getWidth(null) + 1, -smithImage.getHeight(null) + 1);
                AffineTransformOp vop = new AffineTransformOp(vtrans, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
                smithImageFlipped = vop.filter(smithImage, null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        origin = Complex.fromPolar(274.0, 0.0);
        center = new Complex(324.0, 324.0);

        /* Canvas containing the image and curves */
        ChartCanvas canvas = new ChartCanvas(this);
        canvas.setLayout(null);

        /* Tool bar for chart type selection */
        JToolBar settingsBar = new JToolBar();
        settingsBar.setFloatable(false);
        settingsBar.setOrientation(JToolBar.VERTICAL);
        ButtonGroup typeGroup = new ButtonGroup();
        {
            ImpedanceChartAction act = new ImpedanceChartAction(this, null, Resources.loadIcon("icons16/z-2x.png"), "Impedance chart", KeyEvent.VK_Z);
            JToggleButton btn = new JToggleButton(act);
            // Preselected to match impedanceMode's initial true value; the ButtonGroup keeps only
            // one chart type selected.
            btn.setSelected(true);
            settingsBar.add(btn);
            typeGroup.add(btn);
        }
        {
            AdmittanceChartAction act = new AdmittanceChartAction(this, null, Resources.loadIcon("icons16/y-2x.png"), "Admittance chart", KeyEvent.VK_Y);
            JToggleButton btn = new JToggleButton(act);
            settingsBar.add(btn);
            typeGroup.add(btn);
        }
        canvas.add(settingsBar);

        Dimension prefSize = settingsBar.getPreferredSize();
        settingsBar.setBounds(5, 5, prefSize.width, prefSize.height);

        /* Tool bar for marker settings */
        JToolBar markerbar = new JToolBar();
        markerbar.setFloatable(false);
        markerbar.setOrientation(JToolBar.VERTICAL);
        markerbar.add(new JToggleButton(markerToggle));
        canvas.add(markerbar);

        prefSize = markerbar.getPreferredSize();
        markerbar.setBounds(canvas.getPreferredSize().width - 5 - prefSize.width, 5, prefSize.width, prefSize.height);

        init(canvas);
        setImpedanceMode(true);
    }

    // true selects the impedance (Z) chart, false the admittance (Y) chart
    public final void setImpedanceMode(boolean impedance) {
        // Marker panels are refreshed only on a real change, but the chart repaints on every call.
        if (impedanceMode != impedance) {
            impedanceMode = impedance;

            /* Update marker info panels */
            for (MarkerPanel panel : markerPanels) {
                panel.updateInfo();
            }
        }
        repaintChart();
    }

    @Override
    public final String formatInfo(DataPoint point) {
        Complex gamma = point.complex;
        double freq = point.frequency;

        double mag = gamma.abs();
        String strGamma = String.format(
                "\u0393 = %+.3f %+.3fi (|\u0393|=%.3f)\n  = %+.2f dB (%+.1f\u00b0)",
                gamma.getReal(), gamma.getImag(),
                mag, RfMath.toDecibels(mag), gamma.getPhase() * 180.0 / Math.PI);

        // z = (1+Γ)/(1−Γ) and y is its inverse; both are normalized, so they are scaled by 50 Ω
        // and 1/50 S. Γ = 0 gives Z = 50 Ω and Y = 20 mS.
        Complex top = new Complex(1.0, 0.0).add(gamma);
        Complex bottom = new Complex(1.0, 0.0).subtract(gamma);

        Complex z = Complex.quotient(top, bottom);
        double resistance_z = z.getReal() * 50.0;
        double reactance_z = z.getImag() * 50.0;

        Complex y = Complex.quotient(bottom, top);
        double conductance = y.getReal() * (1.0 / 50.0);
        double susceptance = y.getImag() * (1.0 / 50.0);

        String strImpedance = impedanceMode
                ? String.format("Z = %+.1f %+.1fi \u03a9", resistance_z, reactance_z)
                : String.format("Y = %+.1f %+.1fi mS", conductance * 1e3, susceptance * 1e3);

        // Series form uses C = −1/(ωX) and L = X/ω; parallel form uses R = 1/G, C = B/ω, L =
        // −1/(ωB); zero frequency, reactance or susceptance yields Infinity or NaN in the text.
        double omega = 2 * Math.PI * freq;
        String strSeries = impedanceMode
                ? String.format("R = %+.1f \u03a9 in series with\nC = %+.1f pF / L = %+.1f nH",
                resistance_z,
                (-1.0 / (omega * reactance_z)) * 1e12,
                (reactance_z / omega) * 1e9)
                : String.format("R = %+.1f \u03a9 parallel with\nC = %+.1f pF / L = %+.1f nH",
                1.0 / conductance,
                (susceptance / omega) * 1e12,
                (-1.0 / (omega * susceptance)) * 1e9);

        return strGamma + '\n' + strImpedance + '\n' + strSeries;
    }

    @Override
    public final Dimension getInfoSize() {
        return new Dimension(32, 5);
    }

    @Override
    protected final TraceToolBar createTrace(String name) {
        // Passing no second color makes a single-trace row without separate amplitude and phase
        // controls.
        TraceToolBar tb = new TraceToolBar(name, (Color) traceColors.getOrDefault(name, Color.BLACK), null);
        if (defaultTraces.contains(name)) {
            // Only names in defaultTraces, here just S11, start visible.
            tb.setShown(0, true);
        }
        return tb;
    }
}
