/*
 * Passes a mailto URI to the owning about dialog's openUri when the mail button is clicked, so the
 * desktop's handler for that scheme opens it.
 */
package com.rennelor.vna.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

final class AboutMailListener implements ActionListener {

	private AboutDialog dialog;

	AboutMailListener(AboutDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		dialog.openUri(URI.create("mailto:support@vna-vendor.example"));
	}
}
