package com.rennelor.vna;

/**
 * Background thread that runs the VNA's data poll loop until the last chart window is closed.
 */
final class DataPollThread extends Thread {
	private VNA vna;

	DataPollThread(VNA vna, String name) {
		super(name);
		this.vna = vna;
	}

	@Override
	public void run() {
		try {
			vna.pollData();
		} catch (InterruptedException ignore) {
		}
	}
}
