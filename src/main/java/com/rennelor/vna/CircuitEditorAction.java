/*
 * Opens the circuit editor relative to the component that fired the event.
 */
package com.rennelor.vna;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Icon;

final class CircuitEditorAction extends BaseAction {
	final VNA vna;

	CircuitEditorAction(VNA vna, String name, Icon icon, String tooltip, Integer mnemonic) {
		super(null, icon, tooltip, mnemonic);
		this.vna = vna;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		// Unlike the chart actions, this needs a non-null event.
		vna.showCircuitEditor((Component) ev.getSource());
	}
}
