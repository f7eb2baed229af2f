/*
 * Handles Ok on a reference plane shift panel: it marks the edit as confirmed, then disposes the
 * dialog so the waiting caller continues.
 */
package com.rennelor.vna.ui.calibration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

final class OkListener implements ActionListener {

	private ReferencePlaneShiftPanel panel;
	
	OkListener(ReferencePlaneShiftPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		panel.okPressed = true;
		SwingUtilities.windowForComponent(panel).dispose();
	}
	
}
