package com.rennelor.vna;

/**
 * This class is used to perform proper shutdown and clean up the state of the program.
 *
 */
final class ShutdownThread extends Thread {
	private VNA vna;

	ShutdownThread(VNA vna, String name) {
		super(name);
		this.vna = vna;
	}

	@Override
	public void run() {
		try {
			// The source is closed only after the measurement thread ends. The finally block
			// closes it even if the wait is interrupted.
			vna.waitForMeasurementThread();
		} catch (InterruptedException ignore) {
		} finally {
			if (vna.source != null) {
				vna.source.close();
			}
		}
		// Frames are disposed only after the device is closed.
		if (vna.circuitFrame != null) {
			vna.circuitFrame.dispose();
		}
		if (vna.settingsFrame != null) {
			vna.settingsFrame.dispose();
		}
	}
}
