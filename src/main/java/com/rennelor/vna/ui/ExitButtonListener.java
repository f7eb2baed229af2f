/*
 * Closes the connect dialog without touching its canceled flag, which stays true, so connect
 * returns false.
 */
package com.rennelor.vna.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExitButtonListener implements ActionListener {

	private DeviceConnectDialog dialog;

	ExitButtonListener(DeviceConnectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		dialog.dispose();
	}
}
