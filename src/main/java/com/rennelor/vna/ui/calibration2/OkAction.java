/*
 * Closes the window holding a ReferencePlaneShiftPanel and marks the entries as confirmed.
 */
package com.rennelor.vna.ui.calibration2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

final class OkAction implements ActionListener {
	private ReferencePlaneShiftPanel panel;
	
	OkAction(ReferencePlaneShiftPanel panel)
	{
		this.panel=panel;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// The flag is set before dispose, so isOkPressed is true once the dialog returns.
		panel.okPressed = true;
		SwingUtilities.windowForComponent(panel).dispose();
	}

}
