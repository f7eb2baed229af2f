/*
 * Pressing Load lets the user pick a calibration file, swaps it into the panel and stores its path
 * as the default.
 */
package com.rennelor.vna.ui.calibration;

import com.rennelor.vna.VNA;
import com.rennelor.vna.calibration.TwoPortCalibration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JOptionPane;

final class LoadListener implements ActionListener {

	private CalibrationPanel calibrationPanel;
	
	LoadListener(CalibrationPanel calibrationPanel) {
		this.calibrationPanel = calibrationPanel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// false forces the file dialog even when a stored default file exists.
		File defaultCal = CalibrationPanel.chooseCalibrationFile(calibrationPanel, false);
		if(defaultCal!=null) {
			try {
				calibrationPanel.setCalibration(new TwoPortCalibration(defaultCal));
				// This runs only when the constructor did not throw, so a file that failed to load
				// is never stored as the default.
				VNA.prefs.put("cal_file", defaultCal.getAbsolutePath());
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(null, "Error loading calibration: "+ex.getMessage());    		
				ex.printStackTrace();
			}
		}
		// This also runs after a cancel or a failed load, so the buttons match the calibration the
		// panel still holds.
		calibrationPanel.syncButtons();
	}
	
}
