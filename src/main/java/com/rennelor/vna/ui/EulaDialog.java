/*
 * Shows the license text in a modal dialog with Accept and Decline buttons. ensureAccepted skips
 * the dialog when the preference store already holds true under its key. Otherwise it waits for
 * the user, stores true on acceptance and removes the key on refusal, then returns the choice.
 */
package com.rennelor.vna.ui;

import com.rennelor.vna.VNA;
import com.rennelor.vna.ui.res.Resources;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public final class EulaDialog extends JDialog {

	private static final long serialVersionUID = 8264012039986865039L;

	private JButton btnAccept;

	private JButton btnDecline;

	private JTextPane txtText;

	/**
	 * Set only by the two button listeners; closing the window leaves it false, which counts as
	 * declining.
	 */
	boolean accepted;

	public static boolean ensureAccepted() {
		// A different key string would stop any earlier stored acceptance from being read, so
		// every user would be asked again.
		String accpetedPropKey = "EULA-accepted-0.1";
		String accepted = VNA.prefs.get(accpetedPropKey, null);
		if (accepted != null) {
			// parseBoolean yields true only for "true", ignoring case, so any other stored text
			// shows the dialog again.
			if (Boolean.parseBoolean(accepted)) {
				return true;
			}
		}

		EulaDialog dialog = new EulaDialog();
		dialog.setIconImages(Resources.getAppIcon());
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setModalityType(ModalityType.APPLICATION_MODAL);
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);

		if (dialog.accepted) {
			VNA.prefs.put(accpetedPropKey, Boolean.TRUE.toString());
		} else {
			VNA.prefs.remove(accpetedPropKey);
		}

		return dialog.accepted;
	}

	public EulaDialog() {
		setTitle("RenneLor VNA - End User License Agreement");
		setBounds(100, 100, 450, 300);

		getContentPane().setLayout(new BorderLayout());

		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);

		btnAccept = new JButton("Accept");
		btnAccept.addActionListener(new EulaAcceptListener(this));
		buttonPane.add(btnAccept);

		btnDecline = new JButton("Decline");
		btnDecline.addActionListener(new EulaDeclineListener(this));
		buttonPane.add(btnDecline);

		JScrollPane scrollPane = new JScrollPane();
		getContentPane().add(scrollPane, BorderLayout.CENTER);

		txtText = new JTextPane();
		scrollPane.setViewportView(txtText);
		txtText.setEditable(false);
		txtText.setText(Resources.loadText("EULA.txt"));
		txtText.setCaretPosition(0);
	}
}
