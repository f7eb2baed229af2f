/*
 * Exercises the per-parameter reference-plane menu on the live S11 trace. The device is
 * StubVnaDevice with port 1 open and port 2 on DUT, started with "lowpower". A base calibration
 * without standards is loaded from cal_file. Capture is paused first so every check compares
 * against the one frozen sweep. The test walks manual entry, zero, open-circuit, disable, and the
 * error for S22. It then checks that saving a new calibration clears the planes. Steps depend on
 * each other through the shared smith, vna and plane state.
 */
package com.rennelor.vna;

import static com.rennelor.vna.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import com.rennelor.vna.calibration.TwoPortCalibration;
import com.rennelor.vna.math.Complex;
import com.rennelor.vna.stubs.StubVnaDevice;
import com.rennelor.vna.stubs.StubVnaDevice.Termination;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The S11..S22 reference-plane buttons of the chart toolbar, with the stand-in in LOWPOWER. */
class ReferencePlanesTest {

	@TempDir
	File dir;

	private Window smith;
	private VNA vna;

	/** Opens the plane menu of a parameter and picks an entry; dialogs it opens stay open. */
	private void pick(String parameter, String entry) {
		// The click opens the popup menu. pickMenuItem then queues the entry's click, so a dialog
		// it opens does not block the test thread.
		click(smith, "Adjust reference plane for " + parameter);
		pickMenuItem(entry);
	}

	private Complex s11() {
		return vna.dataStore.getSweepData("S11").points[50].complex;
	}

	private void manualEntry(String distance) {
		pick("S11", "Manual Entry");
		Window dialog = awaitWindow("Adjust reference plane for S11");
		onEdt(() -> find(dialog, JTextField.class).get(0).setText(distance));
		click(dialog, "Ok");
	}

	@Test
	void planesShiftTheLiveTraceAfterTheBaseCalibration() throws Exception {
		VNA.prefs.put("EULA-accepted-0.1", "true");
		File cal = new File(dir, "base.vnacal");
		TwoPortCalibration base = new TwoPortCalibration();
		base.setDefaultSweep(2.2e9, 2.7e9, 5e6);
		base.save(cal, false);
		VNA.prefs.put("cal_file", cal.getAbsolutePath());

		StubVnaDevice stub = new StubVnaDevice();
		stub.connect(Termination.OPEN, Termination.DUT);
		startWithStandIn(stub, "lowpower");
		smith = awaitWindow("Smith Chart");
		vna = VNA.getInstance();
		waitFor("a sweep", () -> vna.getLatestSweep() != null);
		// The 300 ms sleep lets the last sweep land, so unshifted and f stay fixed for every later
		// comparison.
		click(smith, "Pause Capture (Alt+P)");
		Thread.sleep(300);
		Complex unshifted = s11();
		double f = vna.dataStore.getSweepData("S11").points[50].frequency;

		pick("S11", "Manual Entry");
		Window dialog = awaitWindow("Adjust reference plane for S11");
		// press, not click, because "?" opens a modal example message that answer then closes.
		press(dialog, "?");
		answer("<html>Example", "OK");
		onEdt(() -> find(dialog, JTextField.class).get(0).setText("30"));
		click(dialog, "Ok");
		// The entry 30 appears as 0.03 and the phase is doubled. At f = 2.45e9 Hz,
		// 2π·0.03·f/299792458 ≈ 1.540 rad, so S11 is rotated by about 3.081 rad.
		Complex expected = Complex.product(unshifted, Complex.fromPolar(1, 2 * 2 * Math.PI * 0.03 * f / 299792458.0));
		waitFor("the shifted trace", () -> Complex.difference(s11(), expected).abs() < 1e-9);
		assertTrue(button(smith, "Adjust reference plane for S11").isSelected());

		manualEntry("0");
		waitFor("the shift cleared", () -> Complex.difference(s11(), unshifted).abs() < 1e-9);

		pick("S11", "Open-Circuit Measurement");
		// The open-circuit plane is expected to rotate S11 onto exactly 1 + 0j.
		waitFor("the open-circuit plane", () -> Complex.difference(s11(), new Complex(1, 0)).abs() < 1e-9);

		pick("S22", "Open-Circuit Measurement");
		// With port 2 on DUT, the S22 open-circuit entry is expected to report no measurement data
		// instead of shifting.
		answer("No measurement data available", "OK");

		pick("S11", "Disable");
		waitFor("the plane disabled", () -> Complex.difference(s11(), unshifted).abs() < 1e-9);

		manualEntry("30");
		waitFor("the shifted trace", () -> Complex.difference(s11(), expected).abs() < 1e-9);
		// press because the Calibrate button opens the modal Calibration dialog. Saving a new
		// calibration there is expected to clear every plane shift.
		press(smith, "Calibrate... (Alt+C)");
		Window calibration = awaitWindow("Calibration");
		approve(chooser(calibration, "Accept and save calibration to file...", "Select file to save calibration"),
				new File(dir, "next.vnacal"));
		AbstractButton s11Plane = button(smith, "Adjust reference plane for S11");
		waitFor("the shifts cleared by the new calibration", () -> !s11Plane.isSelected());
		onEdt(() -> smith.dispatchEvent(new WindowEvent(smith, WindowEvent.WINDOW_CLOSING)));
	}
}
