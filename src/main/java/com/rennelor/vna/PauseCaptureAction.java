/*
 * Stops capturing by clearing the VNA's capturing flag under its monitor. It then disables itself
 * and enables the "capture" action, so only one of the two is active.
 */
package com.rennelor.vna;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

final class PauseCaptureAction extends BaseAction {
	final VNA vna;

	PauseCaptureAction(VNA vna, String name, Icon icon, String tooltip, Integer mnemonic) {
		super(null, icon, tooltip, mnemonic);
		this.vna = vna;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		synchronized (vna) {
			vna.capturing = false;
		}
		this.setEnabled(false);
		vna.actions.get("capture").setEnabled(true);
	}
}
