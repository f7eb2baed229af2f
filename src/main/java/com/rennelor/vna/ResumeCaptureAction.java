/*
 * Restarts capturing by setting the flag and waking threads that wait on the VNA monitor. It then
 * swaps the enabled state with the "pause" action.
 */
package com.rennelor.vna;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

final class ResumeCaptureAction extends BaseAction {
	final VNA vna;

	ResumeCaptureAction(VNA vna, String name, Icon icon, String tooltip, Integer mnemonic) {
		super(null, icon, tooltip, mnemonic);
		this.vna = vna;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		synchronized (vna) {
			vna.capturing = true;
			vna.notifyAll();
		}
		this.setEnabled(false);
		vna.actions.get("pause").setEnabled(true);
	}
}
