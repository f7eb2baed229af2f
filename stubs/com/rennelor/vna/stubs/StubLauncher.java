/*
 * STAND-IN: starts the real program and plugs the stand-in VNA (StubVnaDevice) in through the
 * program's own HidVnaDevice, as hid4java would when a device is attached.
 */
package com.rennelor.vna.stubs;

import com.rennelor.vna.VNA;
import com.rennelor.vna.comm.HidVnaDevice;
import com.rennelor.vna.stubs.StubVnaDevice.Termination;
import com.rennelor.vna.ui.DeviceConnectDialog;

import java.awt.Dialog;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.hid4java.event.HidServicesEvent;

/**
 * Runs VNA.main with the given arguments, waits for the "No device connected" dialog and plugs
 * the stand-in in. Lines on standard input then change it: "port1 open|short|load|dut",
 * "port2 ...", "thru", "dut", "unplug", "plug".
 */
public final class StubLauncher {

	private StubLauncher() {
	}

	public static void main(String[] args) throws Exception {
		VNA.main(args);
		while (!connectDialogShowing())
			Thread.sleep(100);
		StubVnaDevice stub = new StubVnaDevice();
		HidVnaDevice connection = DeviceConnectDialog.getConnection();
		connection.hidDeviceAttached(new HidServicesEvent(stub));

		Thread console = new Thread(() -> {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
				Termination p1 = Termination.DUT, p2 = Termination.DUT;
				for (String line; (line = in.readLine()) != null;) {
					String[] w = line.trim().toUpperCase().split("\\s+");
					if (w[0].equals("UNPLUG")) {
						stub.close();
						connection.hidDeviceDetached(new HidServicesEvent(stub));
					} else if (w[0].equals("PLUG")) {
						connection.hidDeviceAttached(new HidServicesEvent(stub));
					} else if (w[0].equals("THRU") || w[0].equals("DUT")) {
						p1 = p2 = Termination.valueOf(w[0]);
					} else if (w.length == 2 && (w[0].equals("PORT1") || w[0].equals("PORT2"))) {
						Termination t = Termination.valueOf(w[1]);
						if (p1 == Termination.THRU)
							p1 = p2 = Termination.DUT;
						if (w[0].equals("PORT1"))
							p1 = t;
						else
							p2 = t;
					} else {
						System.out.println("stand-in: port1|port2 open|short|load|dut, thru, dut, unplug, plug");
						continue;
					}
					stub.connect(p1, p2);
					System.out.println("stand-in: port1 " + p1 + ", port2 " + p2 + (stub.isOpen() ? "" : " (unplugged)"));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}, "Stand-in console");
		console.setDaemon(true);
		console.start();
	}

	private static boolean connectDialogShowing() {
		for (Window w : Window.getWindows())
			if (w instanceof Dialog && w.isShowing() && ((Dialog) w).getTitle().contains("Device Connection"))
				return true;
		return false;
	}
}
