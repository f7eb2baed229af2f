/*
 * Asks the VNA to start calibration, using the component that fired the event as the parent of any
 * dialog.
 */
package com.rennelor.vna;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Icon;

final class CalibrationAction extends BaseAction {
	final VNA vna;

	CalibrationAction(VNA vna, String name, Icon icon, String tooltip, Integer mnemonic, boolean enabled,
			boolean selected) {
		// The enabled state comes from the argument, and the selected flag is set to false.
		super(null, icon, tooltip, mnemonic, enabled, false);
		this.vna = vna;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		vna.requestCalibration(ev == null ? null : (Component) ev.getSource());
	}
}
