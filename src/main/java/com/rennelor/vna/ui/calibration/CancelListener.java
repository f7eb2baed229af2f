/*
 * Handles the Cancel button of a reference plane shift panel by marking the edit as not confirmed
 * and closing its window.
 */
package com.rennelor.vna.ui.calibration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

final class CancelListener implements ActionListener {

	private ReferencePlaneShiftPanel panel;
	
	CancelListener(ReferencePlaneShiftPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// Cleared so that a caller reading isOkPressed after the dialog closes sees a cancel.
		panel.okPressed = false;

		SwingUtilities.windowForComponent(panel).dispose();
	}
	
}
