/*
 * Records acceptance on the EULA dialog before hiding and disposing it, so ensureAccepted reads
 * true once its modal wait ends.
 */
package com.rennelor.vna.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EulaAcceptListener implements ActionListener {

	private EulaDialog dialog;

	EulaAcceptListener(EulaDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		dialog.accepted = true;
		dialog.setVisible(false);
		dialog.dispose();
	}
}
