/*
 * Decides how the application starts with respect to the HID device. connect opens the device and
 * checks it twice, 100 ms apart. If it is still closed, connect either gives up quietly or shows
 * this modal dialog, whose timer polls the device until it opens. The dialog ends in one of three
 * ways: the device opens, demo is chosen and comm is set to null, or Exit or the window close
 * leaves canceled true. The resulting handle is stored in the static connection field, which
 * getConnection reads.
 */
package com.rennelor.vna.ui;

import com.rennelor.vna.comm.HidVnaDevice;
import com.rennelor.vna.ui.res.Resources;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

public final class DeviceConnectDialog extends JDialog {

	private static final long serialVersionUID = -2415754643358825906L;

	private final JPanel contentPanel = new JPanel();

	HidVnaDevice comm;

	/**
	 * Starts true so that Exit or the window close box report failure; only the demo button and
	 * the poll listener clear it.
	 */
	boolean canceled = true;

	private JButton btnDemo;

	Timer timer;

	private static HidVnaDevice connection;

	public static boolean connect(boolean silent) {
		try {
			connection = new HidVnaDevice();

			if (connection.isOpen()) {
				return true;
			}

			Thread.sleep(100);

			if (connection.isOpen()) {
				return true;
			}

			// Silent mode drops the device but still returns true, leaving getConnection null as
			// in demo mode.
			if (silent) {
				connection = null;
				return true;
			}

			DeviceConnectDialog dialog = new DeviceConnectDialog();
			dialog.setIconImages(Resources.getAppIcon());
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setModalityType(ModalityType.APPLICATION_MODAL);
			dialog.setLocationRelativeTo(null);
			dialog.pack();
			dialog.setResizable(false);
			dialog.comm = connection;
			// Because the dialog is application-modal, this call blocks until a listener disposes
			// it. comm is then read back, and it is null if demo was chosen.
			dialog.setVisible(true);
			connection = dialog.comm;
			if (dialog.canceled) {
				return false;
			} else {
				return true;
			}
		} catch (InterruptedException e) {
			// sneakyThrow always throws, passing the InterruptedException on unwrapped without a
			// throws clause; the throw keyword only marks that connect ends here.
			throw sneakyThrow(e);
		}
	}

	public static HidVnaDevice getConnection() {
		return connection;
	}

	public DeviceConnectDialog() {
		setTitle("RenneLor VNA - Device Connection");
		setBounds(100, 100, 450, 300);

		getContentPane().setLayout(new BorderLayout());
		contentPanel.setLayout(new FlowLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.WEST);
		{
			JLabel lblNodeviceConnected = new JLabel(
					"<html><b>No device connected.</b><br>Connect a device and wait for the application to start automatically.<br>Alternatively you can start in demo mode without a device.</html>");
			contentPanel.add(lblNodeviceConnected);
		}
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				btnDemo = new JButton("Start Demo");
				btnDemo.addActionListener(new DemoButtonListener(this));
				buttonPane.add(btnDemo);
				getRootPane().setDefaultButton(btnDemo);
			}
			{
				JButton cancelButton = new JButton("Exit");
				cancelButton.addActionListener(new ExitButtonListener(this));
				buttonPane.add(cancelButton);
			}
		}

		timer = new Timer(100, new DevicePollListener(this));
		timer.start();
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
