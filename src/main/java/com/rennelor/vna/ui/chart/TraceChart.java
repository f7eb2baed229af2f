package com.rennelor.vna.ui.chart;

import com.rennelor.vna.data.DataPoint;
import com.rennelor.vna.data.TraceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public final class TraceChart extends ChartView {

	static final Dimension MIN_SIZE = new Dimension(200, 200);
	static final Dimension MAX_SIZE = new Dimension(500, 500);

	/**
	 * Trace colors, keyed by trace name
	 */
	private static HashMap colors = new HashMap();
	static { colors.put("S11", Color.BLACK); }
	static { colors.put("S21", Color.ORANGE.darker()); }
	static { colors.put("S22", Color.MAGENTA.darker()); }
	static { colors.put("S12", Color.RED.darker()); }
	static { colors.put("circuit", Color.GREEN.darker()); }

	private static HashMap highlightColors = new HashMap();
	static { highlightColors.put("S11", Color.GRAY); }
	static { highlightColors.put("S21", Color.ORANGE.brighter()); }
	static { highlightColors.put("S22", Color.MAGENTA.brighter()); }
	static { highlightColors.put("S12", Color.RED.brighter()); }
	static { highlightColors.put("circuit", Color.GREEN.brighter()); }

	/**
	 * Enabled these traces on start-up by default
	 */
	private static ArrayList primaryTraces = new ArrayList();
	private static ArrayList secondaryTraces = new ArrayList();
	static { primaryTraces.add("S11"); }
	static { primaryTraces.add("S21"); }

	/**
	 * Graphical parameters
	 */
	AxisZoom frequencyAxis, amplitudeAxis, phaseAxis;
	/**
	 * Draw interpolated lines between plot points
	 */
	boolean drawIntermediate = true;

	/**
	 * Constructs a trace chart for the provided data
	 */
	public TraceChart(TraceManager data) {
		super(data);
		
		// the limits
		frequencyAxis = new AxisZoom(2200000000d, 2700000000d, 10);
		// Amplitude is in dB, starting at -40..10 with 10 divisions and limited to -80..40.
		// Frequency is in Hz; the plot labels divide it by 1,000,000.
		amplitudeAxis = new AxisZoom(-40.0d, 10.0d, 10);
		amplitudeAxis.setLimits(-80.0d, 40.0d);
		amplitudeAxis.setSteps(new double[] { 1, 2, 5, 10 }, 2);
		phaseAxis = new AxisZoom(-180.0d, 180.0d, 10);
		phaseAxis.setLimits(-180.0d, 180.0d);
		// The step of 36 gives 36 × 10 divisions = 360, exactly the -180..180 phase limits.
		phaseAxis.setSteps(new double[] { 1, 2, 5, 10, 20, 36 }, 5);

		// the core UI is split across three panel "zones"
		JPanel plotMain = new JPanel();
		plotMain.setLayout(new BorderLayout());
		JComponent center = new PlotArea(this);
		plotMain.add(center, BorderLayout.CENTER);

		// left / right
		AxisControlPanel left = new AxisControlPanel(amplitudeAxis, this, "Amp", "Amplitude axis");
		AxisControlPanel right = new AxisControlPanel(phaseAxis, this, "Phs", "Phase axis");
		
		// The marker toggle sits at the bottom of the phase panel.
		right.addToolbarComponent(true, new JToggleButton(markerToggle));
		
		// create content grid
		plotMain.add(left, BorderLayout.WEST);
		plotMain.add(right, BorderLayout.EAST);

		// initialize
		init(plotMain);
	}


	/******************
	 * Trace handling *
	 ******************/
	
	/**
	 * Formats additional information
	 * @return the additional information to concatenated with the frequency sweep point
	 */
	@Override
	public final String formatInfo(DataPoint p) {
		// The %+ flag always prints a sign, e.g. "-3.25 dB (+12.3°)".
		return String.format("%+.2f dB (%+.1f\u00b0)", p.magnitudeDb, p.angleDeg);
	}
	
	@Override
	public final Dimension getInfoSize() {
		return new Dimension(24, 1);
	}

	/**
	 * Creates a new trace data structure
	 */
	@Override
	protected final TraceToolBar createTrace(String traceName) {

		// Unknown names fall back to black and dark gray. Channel 1 is amplitude and channel 2 is
		// phase. S11 and S21 start with amplitude shown; nothing starts with phase shown.
		TraceToolBar panel = new TraceToolBar(traceName, 
				(Color) colors.getOrDefault(traceName, Color.BLACK),
				(Color) highlightColors.getOrDefault(traceName, Color.DARK_GRAY));

		if (primaryTraces.contains(traceName))
			panel.setShown(1, true);
		if (secondaryTraces.contains(traceName))
			panel.setShown(2, true);

		return panel;
	}
}
