/*
 * Timer callback for the connect dialog. It stops polling once the dialog is no longer
 * displayable. When the device reports open, it stops the timer, marks success and closes the
 * dialog.
 */
package com.rennelor.vna.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DevicePollListener implements ActionListener {

	private DeviceConnectDialog dialog;

	DevicePollListener(DeviceConnectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		if (!dialog.isDisplayable()) {
			dialog.timer.stop();
			return;
		}

		if (dialog.comm.isOpen()) {
			dialog.timer.stop();
			dialog.canceled = false;
			dialog.dispose();
		}
	}
}
