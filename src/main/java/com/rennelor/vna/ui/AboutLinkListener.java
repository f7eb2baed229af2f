/*
 * Opens the vendor web page through the owning about dialog's openUri when the link button is
 * clicked, so any failure is handled there.
 */
package com.rennelor.vna.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

final class AboutLinkListener implements ActionListener {

	private AboutDialog dialog;

	AboutLinkListener(AboutDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		dialog.openUri(URI.create("https://vna-vendor.example/"));
	}
}
