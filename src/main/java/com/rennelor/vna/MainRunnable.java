package com.rennelor.vna;

import javax.swing.JOptionPane;

/**
 * This Runnable is run in the Event Dispatch Thread, it is responsible for
 * initialising the VNA class.
 */
final class MainRunnable implements Runnable {
	private final String[] args;

	MainRunnable(String[] args) {
		this.args = args;
	}

	@Override
	public void run() {
		// Throwable is caught so startup errors reach the user as a dialog as well as the console.
		try {
			VNA.start(args);
		} catch (Throwable e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Unexpected error: \n" + e.getMessage());
		}
	}
}
