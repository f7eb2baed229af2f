/*
 * Shows the help text for a reference plane shift panel when "?" is pressed.
 */
package com.rennelor.vna.ui.calibration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class ExampleListener implements ActionListener {

	private ReferencePlaneShiftPanel panel;
	private final int tipIndex;
	
	ExampleListener(ReferencePlaneShiftPanel panel, int tipIndex) {
		this.panel = panel;
		// tipIndex selects the entry in exampleMessages: 0 for a one-port shift, 1 for a thru
		// circuit.
		this.tipIndex = tipIndex;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		JOptionPane.showMessageDialog(panel, 
			ReferencePlaneShiftPanel.exampleMessages[tipIndex]);
	}
	
}
