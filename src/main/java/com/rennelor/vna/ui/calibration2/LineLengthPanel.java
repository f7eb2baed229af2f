/*
 * Holds the entry fields for a transmission line (impedance, loss tangent, and a length with its
 * unit and a velocity or frequency qualifier) and turns them into an electrical length in
 * millimetres. Pressing Enter in a field or changing the unit goes through ValidatingUpdateAction,
 * and losing focus goes through FocusUpdateAction. Both call update, which parses every field,
 * converts the length, caches the results and notifies the parent TransmissionLineElement only
 * when a cached value changed. The getters return these cached values, so they reflect the last
 * successful update rather than the raw text.
 */
package com.rennelor.vna.ui.calibration2;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public final class LineLengthPanel extends JPanel {
	private static final long serialVersionUID = -7022732196570715608L;
	protected JTextField txtZ0;
	protected JTextField txtTanD;
	protected JTextField txtLength;
	protected JTextField txtVp;
	protected JTextField txtFreq;
	protected JComboBox cboLengthUnit;
	private JLabel lblLengthModLeft;
	private JLabel lblLengthModRight;
	private boolean allowNegativeLength;
	private TransmissionLineElement parent;
	/**
	 * Cached results of the last successful update; lastLength is the electrical length in
	 * millimetres, whatever unit was entered.
	 */
	private double lastLength;
	private double lastTanD;
	private double lastZ0;
	/**
	 * Null until the first update, so the first call always sets the qualifier field's visibility
	 * and its labels.
	 */
	private String lastUnit;

	/**
	 * Parses all five fields even when Vp or frequency is hidden, so any unparseable text aborts
	 * the whole update and keeps the previous cache. Passing false lets the constructor fill the
	 * cache without calling back into the parent.
	 */
	protected void update(boolean doUpdateParent) {
		try {
			double length = Double.parseDouble(txtLength.getText());
			double tanD = Double.parseDouble(txtTanD.getText());
			double z0 = Double.parseDouble(txtZ0.getText());
			double vp = Double.parseDouble(txtVp.getText());
			double freq = Double.parseDouble(txtFreq.getText());
			String unit = (String) cboLengthUnit.getSelectedItem();
			// Only a change of unit rebuilds the qualifier row: mm [phys] shows Vp with %, degrees
			// shows the frequency with MHz, and the other units show neither.
			if (!unit.equals(lastUnit)) {
				lastUnit = unit;
				boolean usePhysicalLength = lastUnit.contains("phy");
				boolean useFrequency = lastUnit.contains("deg");
				txtVp.setVisible(usePhysicalLength);
				txtFreq.setVisible(useFrequency);
				lblLengthModLeft.setText(usePhysicalLength ? "Vp:" : useFrequency ? "at f:" : " ");
				lblLengthModRight.setText(usePhysicalLength ? "%" : useFrequency ? "MHz" : " ");
				// Needed because the visibility changes alter the layout.
				revalidate();
			}
			if (unit.equals("ps")) {
				// Converts picoseconds to millimetres at the speed of light, about 0.2998 mm per
				// ps, so 100 ps gives 29.98 mm.
				length *= 0.29979245800000004;
			} else if (unit.startsWith("mm")) {
				if (unit.contains("phy")) {
					// Vp is a percentage, so 100 mm physical at Vp 65 gives 100 / 0.65 = 153.85 mm
					// electrical; mm [electr] passes through unchanged.
					length /= vp / 100;
				}
			} else {
				// Reached only for degrees. The factor is 299792.458 / 360, the millimetres per
				// degree at 1 MHz, so 90 degrees at 2445 MHz gives 90 × 832.7568 / 2445 ≈ 30.65
				// mm.
				length *= 832.7568277777777 / freq;
			}
			// The comparison uses the converted length, so a unit switch that leaves the
			// electrical length the same does not notify the parent.
			if (length != lastLength || tanD != lastTanD || z0 != lastZ0) {
				lastLength = length;
				lastTanD = tanD;
				lastZ0 = z0;
				if (doUpdateParent) parent.notifyListChanged();
			}
		} catch (NumberFormatException e) {
			// Leaves the cached values and the unit display as they were.
			return;
		}
	}

	public double getLengthMetres() {
		return lastLength * 0.001;
	}

	public double getLastTanD() {
		return lastTanD;
	}

	public double getLastZ0() {
		return lastZ0;
	}

	/**
	 * Builds a two-row grid with Z0 and tan δ on row 0, and the length, unit and qualifier on row
	 * 1. The closing update(false) applies the default unit, degrees, which shows the frequency
	 * field, and fills the cache without notifying the parent.
	 */
	public LineLengthPanel(boolean allowNegativeLength, TransmissionLineElement parent) {
		setLayout(new GridBagLayout());
		this.allowNegativeLength = allowNegativeLength;
		this.parent = parent;
		// One instance of each listener serves every field, since they only call back into this
		// panel.
		ValidatingUpdateAction updateActionListener = new ValidatingUpdateAction(this);
		FocusUpdateAction focusListener = new FocusUpdateAction(this);

		JLabel lblTline = new JLabel("Z0:");
		GridBagConstraints gbc_Line = new GridBagConstraints();
		gbc_Line.insets = new Insets(0, 0, 5, 5);
		gbc_Line.anchor = GridBagConstraints.EAST;
		gbc_Line.gridx = 0;
		gbc_Line.gridy = 0;
		add(lblTline, gbc_Line);

		txtZ0 = new JTextField();
		txtZ0.setToolTipText("Characteristic impedance");
		txtZ0.setColumns(8);
		lblTline.setLabelFor(txtZ0);
		txtZ0.setHorizontalAlignment(SwingConstants.RIGHT);
		txtZ0.setText("50.0");
		txtZ0.addActionListener(updateActionListener);
		txtZ0.addFocusListener(focusListener);
		GridBagConstraints gbc_txtZ0 = new GridBagConstraints();
		gbc_txtZ0.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtZ0.insets = new Insets(0, 0, 5, 5);
		gbc_txtZ0.gridx = 1;
		gbc_txtZ0.gridy = 0;
		add(txtZ0, gbc_txtZ0);
		txtZ0.setColumns(10);

		JLabel lblOhm = new JLabel("\u03A9");
		GridBagConstraints gbc_lblOhm = new GridBagConstraints();
		gbc_lblOhm.anchor = GridBagConstraints.WEST;
		gbc_lblOhm.insets = new Insets(0, 0, 5, 5);
		gbc_lblOhm.gridx = 2;
		gbc_lblOhm.gridy = 0;
		add(lblOhm, gbc_lblOhm);

		JLabel lblTand = new JLabel("tan \u03b4:");
		GridBagConstraints gbc_lblTand = new GridBagConstraints();
		gbc_lblTand.anchor = GridBagConstraints.EAST;
		gbc_lblTand.insets = new Insets(0, 0, 5, 5);
		gbc_lblTand.gridx = 4;
		gbc_lblTand.gridy = 0;
		add(lblTand, gbc_lblTand);

		txtTanD = new JTextField();
		txtTanD.setToolTipText("Loss tangent (dissipation factor)");
		txtTanD.setColumns(8);
		txtTanD.setHorizontalAlignment(SwingConstants.RIGHT);
		// Limits the loss tangent to the range 0 to 1.
		txtTanD.setInputVerifier(new RangeInputVerifier(0.0, 1.0));
		txtTanD.setText("0.02");
		txtTanD.addActionListener(updateActionListener);
		txtTanD.addFocusListener(focusListener);
		GridBagConstraints gbc_txtTand = new GridBagConstraints();
		gbc_txtTand.insets = new Insets(0, 0, 5, 5);
		gbc_txtTand.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtTand.gridx = 5;
		gbc_txtTand.gridy = 0;
		add(txtTanD, gbc_txtTand);
		txtTanD.setColumns(10);
		lblTand.setLabelFor(txtTanD);
		
		Component horizontalGlue = Box.createHorizontalGlue();
		GridBagConstraints gbc_horizontalGlue = new GridBagConstraints();
		gbc_horizontalGlue.weightx = 1.0;
		gbc_horizontalGlue.insets = new Insets(0, 0, 5, 0);
		gbc_horizontalGlue.gridx = 7;
		gbc_horizontalGlue.gridy = 0;
		add(horizontalGlue, gbc_horizontalGlue);

		JLabel lblLen = new JLabel("L:");
		GridBagConstraints gl = new GridBagConstraints();
		gl.anchor = GridBagConstraints.EAST;
		gl.insets = new Insets(0, 0, 5, 5);
		gl.gridx = 0;
		gl.gridy = 1;
		add(lblLen, gl);

		txtLength = new JTextField();
		txtLength.setToolTipText(allowNegativeLength
				 ? "Length of the transmission line. Negative values are OK to shift the reference plane."
				 : "Length of the transmission line");
		txtLength.setColumns(8);
		txtLength.setHorizontalAlignment(SwingConstants.RIGHT);
		// Negative lengths pass only when allowNegativeLength is set.
		txtLength.setInputVerifier(new RangeInputVerifier(allowNegativeLength ? -Double.MAX_VALUE : 0.0, Double.MAX_VALUE));
		txtLength.setText("90.0");
		txtLength.addActionListener(updateActionListener);
		txtLength.addFocusListener(focusListener);
		GridBagConstraints gtl = new GridBagConstraints();
		gtl.insets = new Insets(0, 0, 5, 5);
		gtl.fill = GridBagConstraints.HORIZONTAL;
		gtl.gridx = 1;
		gtl.gridy = 1;
		add(txtLength, gtl);
		txtLength.setColumns(10);
		lblLen.setLabelFor(txtLength);

		cboLengthUnit = new JComboBox();
		cboLengthUnit.setToolTipText("Length unit");
		cboLengthUnit.setModel(new DefaultComboBoxModel(new String[] { "degrees", "mm [electr]", "mm [phys]", "ps" }));
		// The combo box has no input verifier, so a unit change always reaches update.
		cboLengthUnit.addActionListener(updateActionListener);
		cboLengthUnit.addFocusListener(focusListener);
		GridBagConstraints unitComboGBC = new GridBagConstraints();
		unitComboGBC.insets = new Insets(0, 0, 5, 5);
		unitComboGBC.fill = GridBagConstraints.HORIZONTAL;
		unitComboGBC.gridx = 2;
		unitComboGBC.gridy = 1;
		add(cboLengthUnit, unitComboGBC);

		lblLengthModLeft = new JLabel("Vp:");
		GridBagConstraints gbc_lblLengthModLeft = new GridBagConstraints();
		gbc_lblLengthModLeft.anchor = GridBagConstraints.EAST;
		gbc_lblLengthModLeft.insets = new Insets(0, 0, 5, 5);
		gbc_lblLengthModLeft.gridx = 4;
		gbc_lblLengthModLeft.gridy = 1;
		add(lblLengthModLeft, gbc_lblLengthModLeft);

		txtVp = new JTextField();
		txtVp.setToolTipText("Velocity of propagation relative to the speed of light.");
		txtVp.setColumns(8);
		// Starts hidden; update decides which qualifier field is visible.
		txtVp.setVisible(false);
		txtVp.setHorizontalAlignment(SwingConstants.RIGHT);
		txtVp.setInputVerifier(new RangeInputVerifier(0.1, 100.0));
		txtVp.setText("65.0");
		txtVp.addActionListener(updateActionListener);
		txtVp.addFocusListener(focusListener);
		GridBagConstraints gbc_txtVp = new GridBagConstraints();
		gbc_txtVp.insets = new Insets(0, 0, 5, 5);
		gbc_txtVp.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtVp.gridx = 5;
		gbc_txtVp.gridy = 1;
		add(txtVp, gbc_txtVp);
		txtVp.setColumns(10);

		txtFreq = new JTextField();
		txtFreq.setToolTipText("Frequency for which the length in degrees is specified.");
		txtFreq.setColumns(8);
		txtFreq.setVisible(false);
		txtFreq.setHorizontalAlignment(SwingConstants.RIGHT);
		txtFreq.setInputVerifier(new RangeInputVerifier(0.1, 10000.0));
		txtFreq.setText("2445.0");
		txtFreq.addActionListener(updateActionListener);
		txtFreq.addFocusListener(focusListener);
		// Shares txtVp's grid cell; update never shows both, since no listed unit contains both
		// phy and deg.
		add(txtFreq, gbc_txtVp);

		lblLengthModRight = new JLabel("%");
		GridBagConstraints gbc_lblLengthModRight = new GridBagConstraints();
		gbc_lblLengthModRight.insets = new Insets(0, 0, 5, 5);
		gbc_lblLengthModRight.gridx = 6;
		gbc_lblLengthModRight.gridy = 1;
		add(lblLengthModRight, gbc_lblLengthModRight);

		update(false);
	}

	public void focusLength() {
		txtLength.requestFocus();
	}
}
