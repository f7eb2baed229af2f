/*
 * Closes the window holding a ReferencePlaneShiftPanel and records that the entries were not
 * confirmed.
 */
package com.rennelor.vna.ui.calibration2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

final class CancelAction implements ActionListener {
	private ReferencePlaneShiftPanel panel;
	
	CancelAction(ReferencePlaneShiftPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// The flag is set before dispose, so the caller sees it once the dialog closes.
		panel.okPressed = false;
		SwingUtilities.windowForComponent(panel).dispose();
	}
}
