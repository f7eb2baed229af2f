/*
 * Pressing Clear drops all captured data from the panel's current calibration, then refreshes the
 * capture buttons.
 */
package com.rennelor.vna.ui.calibration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearListener implements ActionListener {

	private CalibrationPanel calibrationPanel;
	
	ClearListener(CalibrationPanel calibrationPanel) {
		this.calibrationPanel = calibrationPanel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		calibrationPanel.cal.clear();
		// The buttons are re-derived from the calibration, so they match the emptied data.
		calibrationPanel.syncButtons();
	}
	
}
