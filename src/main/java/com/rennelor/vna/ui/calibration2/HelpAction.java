/*
 * Shows a message box over the reference plane shift panel that explains the sign convention for
 * shift values.
 */
package com.rennelor.vna.ui.calibration2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class HelpAction implements ActionListener {
	private ReferencePlaneShiftPanel panel;
	
	HelpAction(ReferencePlaneShiftPanel panel) {
		this.panel=panel;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		JOptionPane.showMessageDialog(panel, "<html>Enter a positive number if the termination is further away<br>from the VNA than the desired reference plane</html>");
	}
}
