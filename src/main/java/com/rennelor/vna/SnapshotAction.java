/*
 * Delegates to the VNA's addHoldAndRelativeTraces. The event is never read, so a null event works.
 */
package com.rennelor.vna;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

final class SnapshotAction extends BaseAction {
	final VNA vna;

	SnapshotAction(VNA vna, String name, Icon icon, String tooltip, Integer mnemonic) {
		super(null, icon, tooltip, mnemonic);
		this.vna = vna;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		vna.addHoldAndRelativeTraces();
	}
}
