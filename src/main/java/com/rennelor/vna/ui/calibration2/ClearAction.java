/*
 * Resets every reference plane shift field of the panel to zero and leaves the unit choices as
 * they are.
 */
package com.rennelor.vna.ui.calibration2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearAction implements ActionListener {
	private ReferencePlaneShiftPanel panel;
	
	ClearAction(ReferencePlaneShiftPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		for (int port = 0; port < panel.txtShift.length; port++) {
			// After this, hasShift returns false.
			panel.txtShift[port].setText("0.0");
		}
	}
}
