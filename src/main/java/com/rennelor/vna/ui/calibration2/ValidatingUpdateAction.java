/*
 * Handles Enter in a LineLengthPanel field or a change of unit. The value is checked by the
 * source's input verifier, and the panel is updated only if it passes.
 */
package com.rennelor.vna.ui.calibration2;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

final class ValidatingUpdateAction implements ActionListener {
	private LineLengthPanel panel;
	
	ValidatingUpdateAction(LineLengthPanel panel)
	{
		this.panel=panel;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Make sure the component that triggered this action has a valid value
		if (event.getSource() instanceof JComponent) {
			JComponent c = (JComponent) event.getSource();
			InputVerifier verifier = c.getInputVerifier();
			if (verifier != null) {
				if (!verifier.verify(c)) {
					// Rejected input only beeps, and the panel keeps its last cached values.
					Toolkit.getDefaultToolkit().beep();
					return;
				}
			}
		}
		panel.update(true);
	}

}
