/*
 * Chooses demo mode by clearing the dialog's device handle and marking it not canceled before
 * disposing it, so connect returns true with no connection.
 */
package com.rennelor.vna.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DemoButtonListener implements ActionListener {

	private DeviceConnectDialog dialog;

	DemoButtonListener(DeviceConnectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		dialog.comm = null;
		dialog.canceled = false;
		dialog.dispose();
	}
}
