/*
 * When the calibration dialog's window is closing, tells the calibration panel to finish before
 * DISPOSE_ON_CLOSE disposes the dialog.
 */
package com.rennelor.vna;

import com.rennelor.vna.ui.calibration.CalibrationPanel;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class CalibrationDialogCloseListener extends WindowAdapter {
	private CalibrationDialogTask dialogTask;

	private final CalibrationPanel panel;

	CalibrationDialogCloseListener(CalibrationDialogTask dialogTask, CalibrationPanel panel) {
		this.dialogTask = dialogTask;
		this.panel = panel;
	}

	@Override
	public void windowClosing(WindowEvent event) {
		panel.finish();
	}
}
