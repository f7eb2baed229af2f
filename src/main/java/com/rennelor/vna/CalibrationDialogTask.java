/*
 * Builds and shows a modal calibration dialog around the given panel, centred on the parent. It
 * also attaches a listener that finishes the panel when the window closes.
 */
package com.rennelor.vna;

import com.rennelor.vna.ui.calibration.CalibrationPanel;
import com.rennelor.vna.ui.res.Resources;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * A task to open a dialog to contain the CalibrationPanel.
 * 
 */
final class CalibrationDialogTask implements Runnable {
	private VNA vna;

	private final CalibrationPanel panel;

	private final Component parent;

	CalibrationDialogTask(VNA vna, CalibrationPanel panel, Component parent) {
		this.vna = vna;
		this.panel = panel;
		this.parent = parent;
	}

	@Override
	public void run() {
		final JDialog dialog = new JDialog((Frame) null, true);
		dialog.setIconImages(Resources.getAppIcon());
		dialog.setTitle("RenneLor VNA - Calibration");
		dialog.add(panel);
		// pack() on the next line replaces this size with the panel's preferred size.
		dialog.setSize(2000, 1000);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.addWindowListener(new CalibrationDialogCloseListener(this, panel));
		// The dialog is modal, so this call blocks until the dialog is closed.
		dialog.setVisible(true);
	}
}
