/*
 * Opens the source configuration relative to the component that fired the event, so the event must
 * not be null.
 */
package com.rennelor.vna;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Icon;

final class SourceConfigAction extends BaseAction {
	final VNA vna;

	SourceConfigAction(VNA vna, String name, Icon icon, String tooltip, Integer mnemonic, boolean enabled,
			boolean selected) {
		// The enabled state comes from the argument, and the selected flag starts false.
		super(null, icon, tooltip, mnemonic, enabled, false);
		this.vna = vna;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		vna.showSourceConfig((Component) ev.getSource());
	}
}
