/*
 * Drives the Calibration dialog through one full run. The run starts with StubVnaDevice and no
 * cal_file preference, so the program opens the dialog. It loads a stored file and clears it, sets
 * a port plane by hand and clears that too. It then captures short, open, load and thru, and saves
 * the result. Finally it restarts and expects the saved file to be loaded with no dialog. Steps
 * must run in this order because they share VNA.prefs, the VNA instance and the one dialog window.
 * Each capture needs its termination connected first.
 */
package com.rennelor.vna;

import static com.rennelor.vna.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import com.rennelor.vna.calibration.StandardType;
import com.rennelor.vna.calibration.TwoPortCalibration;
import com.rennelor.vna.circuits.ReferencePlaneShift;
import com.rennelor.vna.data.DataPoint;
import com.rennelor.vna.math.Complex;
import com.rennelor.vna.stubs.StubVnaDevice;
import com.rennelor.vna.stubs.StubVnaDevice.Termination;
import com.rennelor.vna.ui.calibration.CalibrationStatusPanel;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The calibration dialog as the program opens it at a start with the stand-in and no stored calibration. */
class CalibrationTest {

	@TempDir
	File dir;

	/**
	 * Clicks every button carrying the tooltip on the event thread, not just the first match as
	 * Gui.click does.
	 */
	private static void clickAll(Window w, String tooltip) {
		onEdt(() -> find(w, AbstractButton.class).stream().filter(b -> tooltip.equals(b.getToolTipText()))
				.forEach(AbstractButton::doClick));
	}

	/**
	 * The StandardType name is reused as a Termination name, so both enums must spell each
	 * standard the same. Both ports get the termination. The 500 ms pause gives the poll loop time
	 * to measure it before the capture click.
	 */
	private static void capture(Window dialog, StubVnaDevice stub, StandardType std, String tooltip) throws Exception {
		stub.connect(Termination.valueOf(std.name()), Termination.valueOf(std.name()));
		Thread.sleep(500);
		clickAll(dialog, tooltip);
	}

	@Test
	void calibrationCapturesStandardsBecomesActiveAndIsLoadedAtTheNextStart() throws Exception {
		// Removing cal_file is what makes the start open the Calibration dialog instead of loading
		// a calibration.
		VNA.prefs.put("EULA-accepted-0.1", "true");
		VNA.prefs.remove("cal_file");
		File stored = new File(dir, "shifted.vnacal");
		TwoPortCalibration withShift = new TwoPortCalibration();
		withShift.setDefaultSweep(2.2e9, 2.7e9, 5e6);
		withShift.setCircuit(2, StandardType.SHORT, new ReferencePlaneShift(0.003, 0, false));
		withShift.save(stored, false);

		StubVnaDevice stub = new StubVnaDevice();
		startWithStandIn(stub);
		Window dialog = awaitWindow("Calibration");
		// skip(1) picks the second reference-plane button, which the shift stored in the file is
		// expected to select once loaded.
		AbstractButton refPlanes2 = find(dialog, AbstractButton.class).stream()
				.filter(b -> "Configure reference planes for calibration standards".equals(b.getToolTipText()))
				.skip(1).findFirst().get();

		approve(chooser(dialog, "Load calibration from file...", "Choose calibration file to load"), stored);
		waitFor("the loaded shift", refPlanes2::isSelected);
		// Clearing captured data is expected to drop the loaded shift as well, so the button goes
		// unselected.
		click(dialog, "Clear all captured calibration data");
		assertFalse(refPlanes2.isSelected());

		// invokeLater rather than click, because the button opens a modal dialog and invokeAndWait
		// would block until it closed.
		SwingUtilities.invokeLater(find(dialog, AbstractButton.class).stream()
				.filter(b -> "Configure reference planes for calibration standards".equals(b.getToolTipText()))
				.findFirst().get()::doClick);
		Window planes = awaitWindow("Configure reference planes");
		onEdt(() -> find(planes, JTextField.class).get(0).setText("2.5"));
		click(planes, "Ok");
		waitFor("the port 1 shift", () -> find(dialog, AbstractButton.class).stream()
				.anyMatch(b -> "Configure reference planes for calibration standards".equals(b.getToolTipText()) && b.isSelected()));
		// Clears again so the captures below start from no data.
		click(dialog, "Clear all captured calibration data");

		capture(dialog, stub, StandardType.SHORT, "Capture trace with short circuit termination");
		capture(dialog, stub, StandardType.OPEN, "Capture trace with open circuit termination");
		capture(dialog, stub, StandardType.LOAD, "Capture trace with 50.0\u03A9 termination");
		// One click on the thru button captures S21 and S12 together.
		stub.connect(Termination.THRU, Termination.THRU);
		Thread.sleep(500);
		click(dialog, "Capture through measurements (S21 and S12 at the same time)");
		// DUT after the captures, so the corrected sweeps checked below can be compared with the
		// stub's actual values.
		stub.connect(Termination.DUT, Termination.DUT);

		// The name has no extension, and the program is expected to save it as solt.vnacal.
		File file = new File(dir, "solt");
		approve(chooser(dialog, "Accept and save calibration to file...", "Select file to save calibration"), file);
		File saved = new File(dir, "solt.vnacal");
		Window smith = awaitWindow("Smith Chart");
		VNA vna = VNA.getInstance();
		waitFor("the new calibration", () -> vna.getCalibration() != null
				&& saved.equals(((TwoPortCalibration) vna.getCalibration()).getFile()));
		// The absolute path stored under cal_file is what the next start reads.
		assertEquals(saved.getAbsolutePath(), VNA.prefs.get("cal_file", null));
		List<JLabel> status = find(find(smith, CalibrationStatusPanel.class).get(0), JLabel.class);
		waitFor("full 2-port status", () -> status.stream().filter(l -> "Full 2-port calibration".equals(l.getToolTipText())).count() == 4);

		// S11 is checked for null first because traces may not exist yet. Point 50 must match the
		// stub's actual S11 within 5e-3 once correction applies.
		waitFor("corrected sweeps", () -> {
			DataPoint p = vna.dataStore.getSweepData("S11") == null ? null : vna.dataStore.getSweepData("S11").points[50];
			return p != null && Complex.difference(p.complex, stub.actual(p.frequency)[0]).abs() < 5e-3;
		});

		// Closing the last chart ends the poll thread. The join waits up to 5 s so the second
		// start does not overlap the first.
		onEdt(() -> smith.dispatchEvent(new WindowEvent(smith, WindowEvent.WINDOW_CLOSING)));
		vna.pollThread.join(5000);

		startWithStandIn(new StubVnaDevice());
		Window next = awaitWindow("Smith Chart");
		assertNull(window("Calibration"));
		waitFor("the stored calibration", () -> VNA.getInstance() != vna && VNA.getInstance().getCalibration() != null);
		assertEquals(saved, ((TwoPortCalibration) VNA.getInstance().getCalibration()).getFile());
		onEdt(() -> next.dispatchEvent(new WindowEvent(next, WindowEvent.WINDOW_CLOSING)));
	}
}
