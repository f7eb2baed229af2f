package com.rennelor.vna.ui;

import com.rennelor.vna.RfMath;
import com.rennelor.vna.VnaDevice;
import com.rennelor.vna.ui.res.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.net.URI;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;

public final class AboutDialog extends JDialog {

	private static final long serialVersionUID = -3111316691409074657L;

	private JTabbedPane tabbedPane;

	private JTextPane txtNotice;

	private JTextPane txtEULA;

	private JTextPane txtDevice;

	public AboutDialog() {
		// APPLICATION_MODAL makes setVisible(true) block its caller until the dialog is disposed,
		// whether by OK or by the window close box.
		setModalityType(ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("About RenneLor VNA");
		setSize(500, 400);
		setResizable(false);

		getContentPane().setLayout(new BorderLayout());

		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new AboutOkListener(this));
		okButton.setActionCommand("OK");
		buttonPane.add(okButton);
		// Making OK the default button lets the Enter key close the dialog too.
		getRootPane().setDefaultButton(okButton);

		{
			JPanel panel = new JPanel();
			getContentPane().add(panel, BorderLayout.NORTH);
			GridBagLayout gbl = new GridBagLayout();
			panel.setLayout(gbl);

			{
				// This glue in row 0 and the one in row 5 both have weighty 1, so spare height is
				// split between them and the text rows 1 to 4 stay centered beside the icon.
				Component vGlue = Box.createVerticalGlue();
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.insets = new Insets(0, 0, 5, 5);
				gbc.gridx = 1;
				gbc.gridy = 0;
				gbc.weighty = 1;
				panel.add(vGlue, gbc);
			}
			{
				JLabel iconLabel = new JLabel(Resources.loadIcon("appicon/App128.png"));
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.fill = GridBagConstraints.HORIZONTAL;
				// Spanning six rows, 0 through 5, keeps the icon in column 0 beside every header
				// row.
				gbc.gridheight = 6;
				gbc.insets = new Insets(0, 0, 0, 5);
				gbc.gridx = 0;
				gbc.gridy = 0;
				panel.add(iconLabel, gbc);
			}
			{
				JLabel lblAboutAnnalyzavna = new JLabel(" RenneLor VNA ");
				lblAboutAnnalyzavna.setFont(new Font("Tahoma", Font.BOLD, 36));
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.insets = new Insets(0, 0, 5, 5);
				gbc.anchor = GridBagConstraints.WEST;
				gbc.gridx = 1;
				gbc.gridy = 1;
				panel.add(lblAboutAnnalyzavna, gbc);
			}
			{
				JLabel labelVersion = new JLabel("Software Version: 1.0");
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.insets = new Insets(0, 0, 5, 5);
				gbc.gridx = 1;
				gbc.gridy = 2;
				panel.add(labelVersion, gbc);
			}
			{
				JButton linkButton = new JButton("<html><a href=\"\">https://vna-vendor.example/</a></html>");
				linkButton.setMargin(new Insets(0, 0, 0, 0));
				// These calls strip the button's face and border so only the underlined HTML text
				// shows. The empty href is only styling; the click itself is handled by the
				// listener.
				linkButton.setContentAreaFilled(false);
				linkButton.setBorderPainted(false);
				linkButton.setOpaque(false);
				linkButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				linkButton.addActionListener(new AboutLinkListener(this));
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.insets = new Insets(0, 0, 5, 5);
				gbc.gridx = 1;
				gbc.gridy = 3;
				panel.add(linkButton, gbc);
			}
			{
				JButton mailButton = new JButton("<html><a href=\"\">support@vna-vendor.example</a></html>");
				mailButton.setMargin(new Insets(0, 0, 0, 0));
				mailButton.setContentAreaFilled(false);
				mailButton.setBorderPainted(false);
				mailButton.setOpaque(false);
				mailButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				mailButton.addActionListener(new AboutMailListener(this));
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.insets = new Insets(0, 0, 5, 5);
				gbc.gridx = 1;
				gbc.gridy = 4;
				panel.add(mailButton, gbc);
			}
			{
				Component vGlue = Box.createVerticalGlue();
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.gridx = 1;
				gbc.gridy = 5;
				gbc.weighty = 1;
				panel.add(vGlue, gbc);
			}
		}

		// Kept as a field because updateDeviceInfo toggles the device tab after construction.
		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		getContentPane().add(tabbedPane, BorderLayout.CENTER);

		{
			JScrollPane scroll = new JScrollPane();
			tabbedPane.addTab("Copyright", null, scroll, null);

			txtNotice = new JTextPane();
			txtNotice.setEditable(false);
			txtNotice.setText(Resources.loadText("AboutText.txt"));
			txtNotice.setCaretPosition(0);

			scroll.setViewportView(txtNotice);
		}

		{
			JScrollPane scroll = new JScrollPane();
			tabbedPane.addTab("EULA", null, scroll, null);

			txtEULA = new JTextPane();
			txtEULA.setEditable(false);
			txtEULA.setText(Resources.loadText("EULA.txt"));
			txtEULA.setCaretPosition(0);

			scroll.setViewportView(txtEULA);
		}

		{
			JScrollPane scroll = new JScrollPane();
			tabbedPane.addTab("Device", null, scroll, "Information about the device");
			// The last component index is the tab just added, the third one at index 2.
			// updateDeviceInfo uses the same expression, so the device tab must stay last.
			tabbedPane.setEnabledAt(tabbedPane.getComponentCount() - 1, false);

			txtDevice = new JTextPane();
			txtDevice.setEditable(false);
			txtDevice.setText(Resources.loadText("EULA.txt"));
			txtDevice.setCaretPosition(0);

			scroll.setViewportView(txtDevice);
		}
	}

	/**
	 * A null device, or a device whose getInfo returns null, leaves info null; this disables the
	 * device tab and clears its text. Otherwise the model, serial and version fields fill three
	 * labeled lines.
	 */
	public final void updateDeviceInfo(VnaDevice device) {
		RfMath info = null;

		if (device != null) {
			info = device.getInfo();
		}

		tabbedPane.setEnabledAt(tabbedPane.getComponentCount() - 1, info != null);

		if (info == null) {
			txtDevice.setText("");
		} else {
			txtDevice.setText("Connected Device:\nModel: " + info.model + "\nSerial Number: " + info.serial
					+ "\nBuild Number: " + info.version);
		}
	}

	/**
	 * Passes the URI to the platform's Desktop browse action. Where Desktop is unsupported nothing
	 * happens, and an IOException is printed rather than passed to the caller.
	 */
	void openUri(URI uri) {
		if (Desktop.isDesktopSupported()) {
			try {
				Desktop.getDesktop().browse(uri);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}
}
