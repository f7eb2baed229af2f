/*
 * Opens a Smith chart window on the shared data store, passing true where the Bode chart action
 * passes false. A null event gives a null parent.
 */
package com.rennelor.vna;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Icon;

final class SmithChartAction extends BaseAction {
	final VNA vna;

	SmithChartAction(VNA vna, String name, Icon icon, String tooltip, Integer mnemonic) {
		super(null, icon, tooltip, mnemonic);
		this.vna = vna;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		vna.createWindow("Smith Chart", true, vna.dataStore, ev == null ? null : (Component) ev.getSource());
	}
}
