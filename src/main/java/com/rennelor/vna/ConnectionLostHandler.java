package com.rennelor.vna;


final class ConnectionLostHandler implements Runnable {
	private VNA vna;

	ConnectionLostHandler(VNA vna) {
		this.vna = vna;
	}

	/**
	 * This method is invoked in the EDT thread to show the user that the device
	 * has been disconnected, and that they should check the connection cable
	 * and press "capture".
	 */
	@Override
	public void run() {
		vna.actions.get("pause").actionPerformed(null);
		// The pause action runs first with a null event, so capture stops and 'capture' is enabled
		// before this modal message appears.
		VNA.showMessage(null,
				"<html><b>Lost connection with device.</b><br>Check the connection and press " + "the 'Resume Capture' button to continue.</html>",
				null);
	}
}
