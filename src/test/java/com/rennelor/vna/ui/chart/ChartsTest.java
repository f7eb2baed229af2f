/*
 * Builds chart views on one TraceManager fed by a mock two-port device, with three shared markers,
 * and checks what a user sees in them. The Smith chart switches between impedance and admittance
 * readouts, the Bode axes scroll and zoom, marker changes reach every chart, and the trace list
 * shows, hides and deletes traces. Each view is put in its own frame, and every frame is disposed
 * after the test.
 */
package com.rennelor.vna.ui.chart;

import static com.rennelor.vna.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import com.rennelor.vna.MockVnaDevice;
import com.rennelor.vna.calibration.TwoPortCalibration;
import com.rennelor.vna.data.ArithmeticTrace;
import com.rennelor.vna.data.PortTrace;
import com.rennelor.vna.data.StaticDataSource;
import com.rennelor.vna.data.TraceManager;
import com.rennelor.vna.measurement.SParameter;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The chart windows as VNA.createWindow joins them: a chart of the shared TraceManager and markers. */
class ChartsTest {

	private TraceManager tm;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<JFrame> frames = new ArrayList<JFrame>();

	@BeforeEach
	void traces() throws Exception {
		TwoPortCalibration cal = new TwoPortCalibration();
		// From 2.2 to 2.7 GHz in 5 MHz steps gives 101 points.
		cal.setDefaultSweep(2.2e9, 2.7e9, 5e6);
		MockVnaDevice device = new MockVnaDevice();
		// The device takes the same sweep in MHz: 2200 to 2700 in steps of 5.
		device.configure(false, 2200, 2700, 5, SParameter.values());
		tm = new TraceManager(device, cal);
		for (SParameter s : SParameter.values())
			tm.addSource(s.name(), new PortTrace(s));
		// All three marker frequencies lie inside the sweep.
		markers.add(new Marker("Marker 1", 2.4e9, Color.BLUE));
		markers.add(new Marker("Marker 2", 2.445e9, Color.GREEN));
		markers.add(new Marker("Marker 3", 2.49e9, Color.RED));
		// The traces are acquired once here, so every chart starts with data.
		tm.acquire();
	}

	@AfterEach
	void close() {
		onEdt(() -> frames.forEach(JFrame::dispose));
	}

	private <T extends ChartView> T show(T chart) {
		onEdt(() -> {
			chart.setMarkers(markers);
			JFrame frame = new JFrame();
			frame.add(chart.getMainPanel());
			frame.pack();
			frame.setVisible(true);
			frames.add(frame);
		});
		onEdt(() -> { });
		return chart;
	}

	private static String info(ChartView chart) {
		// The readout of the first marker is its panel's text area.
		return find(chart.markerPanels.get(0), JTextArea.class).get(0).getText();
	}

	@Test
	void smithChartSwitchesBetweenImpedanceAndAdmittance() {
		SmithChartView smith = show(new SmithChartView(tm));
		// A new Smith chart shows S11 only.
		assertEquals(List.of(tm.getSweepData("S11")), smith.traces);
		assertTrue(info(smith).contains("Z = ") && info(smith).contains("in series with"), info(smith));
		click(smith.getMainPanel(), "Admittance chart");
		onEdt(() -> { });
		assertTrue(info(smith).contains("mS") && info(smith).contains("parallel with"), info(smith));
		click(smith.getMainPanel(), "Impedance chart");
		// In impedance mode the readout has the ohm sign and then a new line starting "R = ".
		assertTrue(info(smith).contains("\u03a9\nR = "), info(smith));
	}

	@Test
	void bodeAxesScrollAndZoomAndTheMarkerPanelHides() {
		TraceChart bode = show(new TraceChart(tm));
		assertTrue(bode.traces.size() > 0);
		AxisControlPanel amp = find(bode.getMainPanel(), AxisControlPanel.class).get(0);
		click(amp, "Move chart up");
		// Assuming the axis starts at -40..10, "up" lowers both limits by one 5 dB step.
		assertEquals(-45.0, amp.axis.min);
		assertEquals(5.0, amp.axis.max);
		click(amp, "Move chart down");
		assertEquals(-40.0, amp.axis.min);
		click(amp, "Zoom in axis");
		assertEquals(2.0, amp.axis.step);
		// The zoom keeps 10 divisions: a 50 dB span at 5 dB steps becomes a 20 dB span at 2 dB
		// steps.
		assertEquals(20.0, amp.axis.max - amp.axis.min);
		click(amp, "Zoom out axis");
		assertEquals(5.0, amp.axis.step);

		click(bode.getMainPanel(), "Show and hide markers and trace selection");
		assertNull(bode.sidePanel.getParent());
		click(bode.getMainPanel(), "Show and hide markers and trace selection");
		assertSame(bode.mainPanel, bode.sidePanel.getParent());
	}

	@Test
	void markerChangesShowInEveryChartAndInfoFollowsTheSelectedTrace() {
		SmithChartView smith = show(new SmithChartView(tm));
		TraceChart bode = show(new TraceChart(tm));
		// The spinner counts in MHz: 2500 sets the shared marker to 2.5e9 Hz. The Smith chart's
		// panel shows the same value.
		onEdt(() -> bode.markerPanels.get(0).spnFrequency.setValue(2500));
		assertEquals(2.5e9, markers.get(0).getFrequency());
		assertEquals(2500, smith.markerPanels.get(0).spnFrequency.getValue());
		onEdt(() -> markers.get(1).setColor(Color.ORANGE));
		onEdt(() -> { });
		CompoundBorder border = (CompoundBorder) smith.markerPanels.get(1).getBorder();
		// A marker's colour shows as the inner line of its panel's border.
		assertEquals(Color.ORANGE, ((LineBorder) border.getInsideBorder()).getLineColor());

		String s11 = info(smith);
		onEdt(() -> smith.traceList.getTrace("S21").clickSelect());
		onEdt(() -> { });
		assertEquals("S21", smith.selectedTrace.name);
		assertNotEquals(s11, info(smith));
	}

	@Test
	void traceListShowsHidesAndDeletesTracesInEveryChart() {
		tm.addSource("S11-Hold", new StaticDataSource(tm.getSweepData("S11")));
		// The relative trace is computed from S11 and the hold trace.
		tm.addSource("S11-Relative", new ArithmeticTrace("S11", "S11-Hold", 3));
		SmithChartView smith = show(new SmithChartView(tm));
		TraceChart bode = show(new TraceChart(tm));

		// S11 is a port trace and has no delete button.
		assertTrue(find(smith.traceList.getTrace("S11"), AbstractButton.class).stream()
				.noneMatch(b -> "Delete this trace (global effect)".equals(b.getToolTipText())));
		click(smith.traceList.getTrace("S21"), "Show or hide trace");
		onEdt(() -> { });
		assertTrue(smith.traces.contains(tm.getSweepData("S21")));
		click(smith.traceList.getTrace("S21"), "Show or hide trace");
		onEdt(() -> { });
		assertFalse(smith.traces.contains(tm.getSweepData("S21")));

		click(smith.traceList.getTrace("S11-Hold"), "Delete this trace (global effect)");
		onEdt(() -> { });
		assertNull(tm.getSource("S11-Hold"));
		// Deleting the hold trace also removes the relative trace built on it, in the manager and
		// in both charts' lists.
		assertNull(tm.getSource("S11-Relative"));
		assertNull(bode.traceList.getTrace("S11-Hold"));
		assertNull(bode.traceList.getTrace("S11-Relative"));
		assertNull(smith.traceList.getTrace("S11-Hold"));

		onEdt(() -> {
			// Removing every source runs on the event thread; afterwards the chart shows nothing
			// and no trace is selected.
			for (String name : tm.getNames())
				tm.removeSource(name);
		});
		onEdt(() -> { });
		assertTrue(smith.traces.isEmpty());
		assertNull(smith.selectedName);
	}
}
