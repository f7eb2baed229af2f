package com.rennelor.vna.ui.calibration;

import com.rennelor.vna.Transform;
import com.rennelor.vna.circuits.ReferencePlaneShift;
import com.rennelor.vna.ui.calibration2.RangeInputVerifier;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * A UI panel that allows the user to specify the shift distance of a reference plane. 
 */
public final class ReferencePlaneShiftPanel extends JPanel {

	private static final long serialVersionUID = 4478607932506609516L;
	private JTextField txtShift;
	private JComboBox comboBox;
	private JButton btnCancel;
	private JButton btnOk;
	private JLabel lblLoss;
	private JTextField txtLoss;
	private JLabel lblDb;
	
	/**
	 * Package-private so that OkListener and CancelListener can set it. It stays false until Ok is
	 * clicked.
	 */
	boolean okPressed;
	private boolean thruCircuit;
	private JButton btnExample;
	
	/**
	 * Index 0 is the one-port shift text and index 1 the thru text. lossTooltips and
	 * exampleMessages use the same order, since one tipIndex selects from all three.
	 */
	private final static String[] shiftTooltips = {
		"Positive values shift the reference plane towards the load (away from the VNA/generator).",
		"Positive values compensate for an increase of the signal path length with respect to the calibration setup."
	};
	private final static String[] lossTooltips = {
		"One-way loss (to compensate for) between the calibration plane and the new reference plane.",
		"Additional loss (to compensate for) between output and input port with respect to the calibration setup."
	};
	/**
	 * Package-private so that ExampleListener can read the message for its tipIndex.
	 */
	final static String[] exampleMessages = {
		"<html>Example: Compared to the Short-Open-Load calibration the<br>"
			+ "reference plane should be shifted towards the load.<br>"
			+ "There is a 10mm trace (electrical length) with 0.1dB loss<br>"
			+ "(one way) between the calibration plane and the desired<br>"
			+ "reference plane.<br>"
			+ "In that case, enter 10 for distance and 0.1 for loss.<br>"
			+ "To shift the reference plane towards the VNA/generator,<br>"
			+ "both values would be negative.</html>",
		"<html>Example: Compared to the Thru calibration, an additional 100mm<br>"
			+ "of cable length (electrical length) with 0.2dB loss was added between<br>"
			+ "the output and the input port.<br>"
			+ "To compensate for the effect, enter 100 for distance and 0.2 for loss.<br>"
			+ "If the length was reduced, both values would be negative.</html>"
	};
	
	/**
	 * Creates a reference plane configuration panel for thru or shift calibrations.
	 * @param thruCircuit true for a thru connection between two ports, false for a one-port reference plane shift
	 */
	public ReferencePlaneShiftPanel(final boolean thruCircuit) {
		this.thruCircuit = thruCircuit;
		// Is 1 for a thru circuit and 0 for a one-port shift, and indexes all three text arrays.
		final int tipIndex = thruCircuit ? 1 : 0;
		
		GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWeights = new double[]{0.0, 1.0, 0.0, 0.0};
		setLayout(gbl_panel);
		setBorder(new EmptyBorder(5, 5, 5, 5));
		
		JLabel lblDistance = new JLabel("Distance:");
		GridBagConstraints gbc_lblDistance = new GridBagConstraints();
		gbc_lblDistance.insets = new Insets(0, 0, 5, 5);
		gbc_lblDistance.anchor = GridBagConstraints.EAST;
		gbc_lblDistance.gridx = 0;
		gbc_lblDistance.gridy = 0;
		add(lblDistance, gbc_lblDistance);
		
		txtShift = new JTextField();
		lblDistance.setLabelFor(txtShift);
		txtShift.setText("0.0");
		txtShift.setInputVerifier(new RangeInputVerifier());
		txtShift.setToolTipText(shiftTooltips[tipIndex]);
		GridBagConstraints gbc_txtShift = new GridBagConstraints();
		gbc_txtShift.insets = new Insets(0, 0, 5, 5);
		gbc_txtShift.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtShift.gridx = 1;
		gbc_txtShift.gridy = 0;
		gbc_txtShift.weightx = 1;
		add(txtShift, gbc_txtShift);
		txtShift.setColumns(10);
		
		// The entry order matters: getShiftDistance treats index 1 as ps, and
		// setReferencePlaneShift selects index 0 as mm.
		comboBox = new JComboBox();
		comboBox.setModel(new DefaultComboBoxModel(
			new String[] {"mm (electrical length)", "ps"}));
		GridBagConstraints gbc_comboBox = new GridBagConstraints();
		gbc_comboBox.gridwidth = 2;
		gbc_comboBox.anchor = GridBagConstraints.WEST;
		gbc_comboBox.insets = new Insets(0, 0, 5, 5);
		gbc_comboBox.gridx = 2;
		gbc_comboBox.gridy = 0;
		gbc_comboBox.weightx = 0.4;
		add(comboBox, gbc_comboBox);
		
		lblLoss = new JLabel("Loss:");
		GridBagConstraints gbc_lblLoss = new GridBagConstraints();
		gbc_lblLoss.anchor = GridBagConstraints.EAST;
		gbc_lblLoss.insets = new Insets(0, 0, 5, 5);
		gbc_lblLoss.gridx = 0;
		gbc_lblLoss.gridy = 1;
		add(lblLoss, gbc_lblLoss);
		
		txtLoss = new JTextField();
		txtLoss.setToolTipText(lossTooltips[tipIndex]);
		txtLoss.setText("0.0");
		txtLoss.setInputVerifier(new RangeInputVerifier());
		GridBagConstraints gbc_txtLoss = new GridBagConstraints();
		gbc_txtLoss.insets = new Insets(0, 0, 5, 5);
		gbc_txtLoss.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtLoss.gridx = 1;
		gbc_txtLoss.gridy = 1;
		add(txtLoss, gbc_txtLoss);
		txtLoss.setColumns(10);
		
		lblDb = new JLabel("dB");
		GridBagConstraints gbc_lblDb = new GridBagConstraints();
		gbc_lblDb.anchor = GridBagConstraints.WEST;
		gbc_lblDb.insets = new Insets(0, 0, 5, 5);
		gbc_lblDb.gridx = 2;
		gbc_lblDb.gridy = 1;
		add(lblDb, gbc_lblDb);
		
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.insets = new Insets(0, 0, 0, 5);
		gbc_panel.gridwidth = 4;
		gbc_panel.gridx = 0;
		gbc_panel.gridy = 2;
		add(panel, gbc_panel);
		
		btnOk = new JButton("Ok");
		btnOk.addActionListener(new OkListener(this));
		panel.add(btnOk);
		
		btnCancel = new JButton("Cancel");
		btnCancel.addActionListener(new CancelListener(this));
		panel.add(btnCancel);
		
		btnExample = new JButton("?");
		panel.add(btnExample);
		btnExample.addActionListener(new ExampleListener(this, tipIndex));
	}
	
	/**
	 * Makes the "Ok" button of this panel the default button in the parent window (if this
	 * panel is displayed as a dialog box). 
	 */
	public final void makeOkDefault() {
		// getRootPane is null until the panel sits inside a window, so call this only after adding
		// the panel to its dialog.
		this.getRootPane().setDefaultButton(btnOk);
	}
	
	/**
	 * Returns true when the user clicked "Ok".
	 * @return true if "Ok" was clicked
	 */
	public final boolean isOkPressed() {
		return okPressed;
	}
	
	/**
	 * Returns the shift distance entered by the user.
	 * @return the shift distance in millimeters (electrical length).
	 */
	public final double getShiftDistance() {
		// Throws NumberFormatException if the field text is not a number.
		double d = Double.parseDouble(txtShift.getText());
		// Multiplies by the speed of light in mm per ps, so 100 ps becomes about 29.98 mm.
		if(comboBox.getSelectedIndex()==1) // ps selected
			return d*0.29979245800000004;
		else
			return d; // mm selected
	}
	
	/**
	 * Returns the loss entered by the user
	 * @return the loss value
	 */
	public final double getLoss() {
		return Double.parseDouble(txtLoss.getText());
	}
	
	/**
	 * Returns a reference plane shifts based on the data entered by the user.
	 * @return a reference plane shift circuit
	 */
	public final ReferencePlaneShift getReferencePlaneShift() {
		// Divides by 1e3, the inverse of the scaling in setReferencePlaneShift: 10 mm becomes
		// 0.01. The loss value is passed on unchanged.
		return new ReferencePlaneShift(getShiftDistance()/1e3, getLoss(), thruCircuit);
	}
	
	/**
	 * Sets the reference plane shift shown in the UI fields
	 * @param circuit the shift circuit, ignored when not of instance {@link ReferencePlaneShift}
	 */
	public final void setReferencePlaneShift(Transform circuit) {
		// A null or any other Transform leaves both fields as they are, but focus and selection
		// still change below.
		if(circuit!=null && circuit instanceof ReferencePlaneShift) {
			ReferencePlaneShift rps = (ReferencePlaneShift)circuit;
			double d = rps.getDistance()*1e3;
			// Switches to mm because the stored distance is shown scaled by 1e3, so 0.01 shows as
			// "10.0".
			comboBox.setSelectedIndex(0);
			txtShift.setText(Double.toString(d));
			// The gain is shown in the loss field as is, with no sign change.
			double g = rps.getGain();
			txtLoss.setText(Double.toString(g));
		}
		// Selecting the whole distance text lets the user overwrite it by typing.
		txtShift.requestFocusInWindow();
		txtShift.setSelectionStart(0);
		txtShift.setSelectionEnd(txtShift.getText().length());
	}
		
}
