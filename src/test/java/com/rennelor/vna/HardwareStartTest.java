/*
 * Starts the program against StubVnaDevice with a stored calibration already set in cal_file, so
 * the chart opens without the Calibration dialog. It checks that the device became the program's
 * source and that the first S11 point matches the stub's measured value. It then unplugs the
 * device, expects the lost-connection message with pause disabled, plugs it back, and resumes by
 * hand. Closing the last chart must end the poll thread and close both the stub and the
 * connection.
 */
package com.rennelor.vna;

import static com.rennelor.vna.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import com.rennelor.vna.calibration.TwoPortCalibration;
import com.rennelor.vna.comm.HidVnaDevice;
import com.rennelor.vna.data.DataPoint;
import com.rennelor.vna.measurement.MeasurementResults;
import com.rennelor.vna.stubs.StubVnaDevice;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;

import org.hid4java.event.HidServicesEvent;
import org.junit.jupiter.api.Test;

class HardwareStartTest {

	@Test
	void deviceStartCapturesPausesWhenUnpluggedAndClosesWithTheLastChart() throws Exception {
		VNA.prefs.put("EULA-accepted-0.1", "true");
		// A fresh temp file deleted at exit, since this class has no TempDir field.
		File cal = File.createTempFile("stored", ".vnacal");
		cal.deleteOnExit();
		TwoPortCalibration stored = new TwoPortCalibration();
		stored.setDefaultSweep(2.2e9, 2.7e9, 5e6);
		stored.save(cal, false);
		VNA.prefs.put("cal_file", cal.getAbsolutePath());

		StubVnaDevice stub = new StubVnaDevice();
		HidVnaDevice connection = startWithStandIn(stub);
		Window smith = awaitWindow("Smith Chart");
		VNA vna = VNA.getInstance();
		assertSame(connection, vna.source);

		waitFor("a sweep", () -> vna.getLatestSweep() != null);
		DataPoint first = vna.dataStore.getSweepData("S11").points[0];
		// The stored calibration has no captured standards. So S11 at point 0, taken here as 2.2e9
		// Hz, is expected to equal the stub's raw measured magnitude within 1e-3.
		assertEquals(stub.measured(2.2e9)[0].abs(), first.complex.abs(), 1e-3);

		stub.close();
		connection.hidDeviceDetached(new HidServicesEvent(stub));
		waitFor("the lost-connection message", () -> dialogSaying("<html><b>Lost connection with device.") != null);
		// Pause is expected to be disabled while no device is connected.
		assertFalse(vna.actions.get("pause").isEnabled());
		answer("<html><b>Lost connection with device.", "OK");

		// Re-attaching alone is not relied on; capture counts as resumed only once the Resume
		// click yields a sweep object different from before.
		connection.hidDeviceAttached(new HidServicesEvent(stub));
		MeasurementResults before = vna.getLatestSweep();
		click(smith, "Resume Capture (Alt+R)");
		waitFor("capture to resume", () -> vna.getLatestSweep() != before);

		onEdt(() -> smith.dispatchEvent(new WindowEvent(smith, WindowEvent.WINDOW_CLOSING)));
		vna.pollThread.join(5000);
		waitFor("the device to close", () -> !stub.isOpen() && !connection.isOpen());
	}
}
