/*
 * Opens a Bode chart window on the shared data store, passing false where the Smith chart action
 * passes true.
 */
package com.rennelor.vna;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Icon;

final class BodeChartAction extends BaseAction {
	final VNA vna;

	BodeChartAction(VNA vna, String name, Icon icon, String tooltip, Integer mnemonic) {
		super(null, icon, tooltip, mnemonic);
		this.vna = vna;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		// A null event gives a null parent, so the action can also be fired from code.
		vna.createWindow("Bode Chart", false, vna.dataStore, ev == null ? null : (Component) ev.getSource());
	}
}
