/*
 * Pressing Done starts the panel's save flow, which asks for a file, stops the measurement loop
 * and disposes the calibration window.
 */
package com.rennelor.vna.ui.calibration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DoneListener implements ActionListener{

	private CalibrationPanel calibrationPanel;
	
	DoneListener(CalibrationPanel calibrationPanel) {
		this.calibrationPanel = calibrationPanel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		calibrationPanel.saveCalibration();
	}
	
}
