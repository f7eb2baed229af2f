/*
 * Drives a full program start in demo mode through its windows: the license dialog is answered,
 * then the Smith chart window, the live sweeps and the shutdown are checked. Each test clears the
 * stored acceptance first, so the license dialog appears every time.
 */
package com.rennelor.vna;

import static com.rennelor.vna.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import com.rennelor.vna.measurement.MeasurementResults;
import com.rennelor.vna.ui.chart.TraceToolBar;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

class StartTest {

	/**
	 * Preference key for license acceptance; it holds "true" after Accept and stays absent after
	 * Decline.
	 */
	private static final String EULA_KEY = "EULA-accepted-0.1";

	@Test
	void declinedEulaEndsTheStartAndAsksAgain() {
		VNA.prefs.remove(EULA_KEY);
		VNA before = VNA.getInstance();
		// start runs on the event thread, so the test only waits for the windows it opens.
		javax.swing.SwingUtilities.invokeLater(() -> VNA.start(new String[] { "demo" }));
		Window eula = awaitWindow("End User License Agreement");
		click(eula, "Decline");
		onEdt(() -> { });
		assertSame(before, VNA.getInstance());
		assertNull(window("Smith Chart"));
		assertNull(VNA.prefs.get(EULA_KEY, null));
	}

	@Test
	void demoStartCapturesLiveAndEndsWithTheLastChart() throws Exception {
		VNA.prefs.remove(EULA_KEY);
		// Upper-case "DEMO" also selects the mock device, as asserted below.
		javax.swing.SwingUtilities.invokeLater(() -> VNA.start(new String[] { "DEMO" }));
		click(awaitWindow("End User License Agreement"), "Accept");
		Window smith = awaitWindow("Smith Chart");
		assertEquals("true", VNA.prefs.get(EULA_KEY, null));
		VNA vna = VNA.getInstance();
		assertTrue(vna.source instanceof MockVnaDevice);

		List<String> names = find(smith, TraceToolBar.class).stream().map(TraceToolBar::getTraceName)
				.collect(Collectors.toList());
		assertEquals(List.of("S11", "S12", "S21", "S22"), names);

		waitFor("a sweep", () -> vna.getLatestSweep() != null);
		MeasurementResults first = vna.getLatestSweep();
		// Waiting for a second, distinct results object shows that sweeps keep arriving after the
		// first.
		waitFor("the next sweep", () -> vna.getLatestSweep() != first);
		assertEquals(101, vna.dataStore.getSweepData("S11").points.length);
		waitFor("marker info", () -> find(smith, JTextComponent.class).stream()
				.anyMatch(t -> t.getText().contains("Z = ") && t.getText().contains(" pF / L = ")));

		// Closing the Smith chart window ends the program: the poll thread must stop within five
		// seconds and every window must become undisplayable.
		onEdt(() -> smith.dispatchEvent(new WindowEvent(smith, WindowEvent.WINDOW_CLOSING)));
		vna.pollThread.join(5000);
		assertFalse(vna.pollThread.isAlive());
		waitFor("all windows disposed", () -> java.util.Arrays.stream(Window.getWindows()).noneMatch(Window::isDisplayable));
	}
}
