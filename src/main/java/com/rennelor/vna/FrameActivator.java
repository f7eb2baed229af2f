/*
 * Brings a frame to the front by showing it, restoring it if minimised, and briefly making it
 * always-on-top.
 */
package com.rennelor.vna;

import java.awt.Frame;

import javax.swing.JFrame;

final class FrameActivator implements Runnable {
	private VNA vna;

	private final JFrame frame;

	FrameActivator(VNA vna, JFrame frame) {
		this.vna = vna;
		this.frame = frame;
	}

	@Override
	public void run() {
		frame.setVisible(true);
		int state = frame.getExtendedState();
		// If the frame is iconified deiconify it
		state &= ~Frame.ICONIFIED;
		// Only the ICONIFIED bit is cleared, so ICONIFIED|MAXIMIZED_BOTH (7) becomes
		// MAXIMIZED_BOTH (6) and the frame comes back maximised.
		frame.setExtendedState(state);
		frame.setAlwaysOnTop(true);
		frame.toFront();
		frame.requestFocus();
		frame.setAlwaysOnTop(false);
	}
}
