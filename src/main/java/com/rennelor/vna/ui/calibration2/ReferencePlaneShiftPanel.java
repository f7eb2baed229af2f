/*
 * Dialog panel for entering a reference plane shift for each of two ports, in millimetres of
 * electrical length or in picoseconds. Ok and Cancel set okPressed and close the window, Clear
 * zeroes the entries, and ? shows the sign convention. After the dialog closes, the caller reads
 * isOkPressed and turns each entry into a ReferencePlaneShift in metres with createShift.
 * setShifts fills the fields back in from existing shifts.
 */
package com.rennelor.vna.ui.calibration2;

import com.rennelor.vna.Transform;
import com.rennelor.vna.circuits.ReferencePlaneShift;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public final class ReferencePlaneShiftPanel extends JPanel {
	private static final long serialVersionUID = 4478607932506609516L;
	/**
	 * Package-private so that ClearAction can reach the fields; the index is the port, 0 or 1.
	 */
	JTextField[] txtShift = new JTextField[2];
	private JComboBox[] comboBox = new JComboBox[2];
	private JButton btnClear;
	private JButton btnCancel;
	private JButton btnOk;

	private JButton btnExample;
	/**
	 * Written by OkAction and CancelAction, and false until Ok is pressed.
	 */
	boolean okPressed;

	/**
	 * Create the panel.
	 */
	public ReferencePlaneShiftPanel(boolean isTwoPort, String... ports) {
		setLayout(new GridBagLayout());

		setBorder(new EmptyBorder(5, 5, 5, 5));

		// ports must supply at least two names, because both rows are always built.
		for (int i = 0; i < 2; i++) {
			JLabel lblShiftReferencePort = new JLabel(ports[i]);
			GridBagConstraints gbc_lblShiftReferencePort = new GridBagConstraints();
			gbc_lblShiftReferencePort.insets = new Insets(0, 0, 5, 5);
			gbc_lblShiftReferencePort.anchor = GridBagConstraints.EAST;
			gbc_lblShiftReferencePort.gridx = 0;
			gbc_lblShiftReferencePort.gridy = i;
			add(lblShiftReferencePort, gbc_lblShiftReferencePort);

			txtShift[i] = new JTextField();
			lblShiftReferencePort.setLabelFor(txtShift[i]);
			txtShift[i].setText("0.0");
			txtShift[i].setInputVerifier(new RangeInputVerifier());
			GridBagConstraints gbc_textField = new GridBagConstraints();
			gbc_textField.insets = new Insets(0, 0, 5, 5);
			gbc_textField.fill = GridBagConstraints.HORIZONTAL;
			gbc_textField.gridx = 1;
			gbc_textField.gridy = i;
			gbc_textField.weightx = 1;
			add(txtShift[i], gbc_textField);
			txtShift[i].setColumns(10);

			comboBox[i] = new JComboBox();
			comboBox[i].setModel(new DefaultComboBoxModel(new String[] { "mm (electrical length)", "ps" }));
			GridBagConstraints gbc_comboBox = new GridBagConstraints();
			gbc_comboBox.insets = new Insets(0, 0, 5, 0);
			gbc_comboBox.gridx = 2;
			gbc_comboBox.gridy = i;
			gbc_comboBox.weightx = .4;
			add(comboBox[i], gbc_comboBox);
		}

		JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.gridwidth = 3;
		gbc_panel.gridx = 0;
		gbc_panel.gridy = 2;
		add(panel, gbc_panel);

		btnOk = new JButton("Ok");
		btnOk.addActionListener(new OkAction(this));
		panel.add(btnOk);

		btnCancel = new JButton("Cancel");
		btnCancel.addActionListener(new CancelAction(this));
		panel.add(btnCancel);

		panel.add(Box.createHorizontalStrut(20));

		btnClear = new JButton("Clear");
		btnClear.addActionListener(new ClearAction(this));
		panel.add(btnClear);
		
		btnExample = new JButton("?");
		panel.add(btnExample);
		
		btnExample.addActionListener(new HelpAction(this));
	}

	/**
	 * The panel must already be inside a window, since getRootPane returns null otherwise.
	 */
	public void setOkAsDefault() {
		getRootPane().setDefaultButton(btnOk);
	}

	public boolean isOkPressed() {
		return okPressed;
	}

	/**
	 * Returns the entry in millimetres; the ps choice is multiplied by about 0.2998 mm per ps, so
	 * 10 ps gives 2.998 mm. Text that is not a number makes parseDouble throw
	 * NumberFormatException to the caller.
	 */
	private double getShiftMm(int port) {
		double dx = Double.parseDouble(txtShift[port].getText());
		if (comboBox[port].getSelectedIndex() == 1) dx *= 0.29979245800000004;
		return dx;
	}

	public ReferencePlaneShift createShift(int port, boolean reflection) {
		// Divides by 1000 to pass the shift in metres.
		return new ReferencePlaneShift(getShiftMm(port) / 1000, 0, false);
	}

	/**
	 * True if either port's shift is non-zero in its selected unit.
	 */
	public boolean hasShift() {
		for (int i = txtShift.length - 1; i >= 0; i--) {
			if (getShiftMm(i) != 0) return true;
		}
		return false;
	}

	/**
	 * shifts needs at least two entries; a null entry or one that is not a ReferencePlaneShift
	 * leaves that port's field unchanged.
	 */
	public void setShifts(Transform... shifts) {
		for (int i = 1; i >=0; i--) {
			Transform s = shifts[i];
			if (s != null && s instanceof ReferencePlaneShift) {
				ReferencePlaneShift shift = (ReferencePlaneShift) s;
				double millimeters = shift.getDistance() * 1000;
				// getDistance is in metres, so the unit is set to mm and 0.02 m is shown as 20.0.
				comboBox[i].setSelectedIndex(0);
				txtShift[i].setText(Double.toString(millimeters));
			}
		}
	}
}
