/*
 * Records refusal on the EULA dialog before hiding and disposing it, so ensureAccepted reads false
 * once its modal wait ends.
 */
package com.rennelor.vna.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EulaDeclineListener implements ActionListener {

	private EulaDialog dialog;

	EulaDeclineListener(EulaDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		dialog.accepted = false;
		dialog.setVisible(false);
		dialog.dispose();
	}
}
