/*
 * Closes the about dialog by disposing it, which also ends the modal wait of the code that showed
 * it.
 */
package com.rennelor.vna.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AboutOkListener implements ActionListener {

	private AboutDialog dialog;

	AboutOkListener(AboutDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		dialog.dispose();
	}
}
