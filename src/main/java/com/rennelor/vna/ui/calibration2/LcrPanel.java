/*
 * Form with three numeric fields for inductance in nH, capacitance in pF and resistance in ohms,
 * backing a SeriesLcrElement. Pressing Enter in a field or leaving it runs commitValues, which
 * caches the parsed values and tells the element only when one actually changed. The getters read
 * that cache and convert it to henries and farads. One field can be marked as the default: it is
 * shown bold and tinted, preset to 1.0, and focused by focusDefaultField.
 */
package com.rennelor.vna.ui.calibration2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public final class LcrPanel extends JPanel {

	private static final long serialVersionUID = 804138047215816732L;
	protected JTextField txtL, txtC, txtR;
	private JTextField txtDefault;

	private SeriesLcrElement parent;
	/**
	 * Last committed values in the fields' own units (nH, pF, ohms); they start at 0.0 and change
	 * only through commitValues.
	 */
	private double lastL, lastC, lastR;

	/**
	 * Takes the three fields only if all parse and none is negative or NaN; otherwise the previous
	 * values stay. parent is notified only when notifyParent is true and a value changed.
	 */
	protected final void commitValues(boolean notifyParent) {
		try {
			double L = Double.parseDouble(txtL.getText());
			double C = Double.parseDouble(txtC.getText());
			double R = Double.parseDouble(txtR.getText());

			if (L >= 0 && C >= 0 && R >= 0) {
				// Comparing against the cache means re-committing unchanged text, as happens on
				// every focus loss, does not notify the element.
				if (L != lastL || C != lastC || R != lastR) {
					lastL = L;
					lastC = C;
					lastR = R;
					if (notifyParent)
						parent.notifyListChanged();
				}
			}
		}
		catch (NumberFormatException ex) { }
	}


	public LcrPanel(String defaultField, SeriesLcrElement parent) {
		this.parent = parent;

		setLayout(new GridBagLayout());

		// One listener of each kind is shared by all three fields, since each commit reads all
		// three at once.
		final FieldActionListener listener = new FieldActionListener(this);
		final FieldFocusListener focusListener = new FieldFocusListener(this);

		JLabel lblL = new JLabel("L:");
		GridBagConstraints labelConst = new GridBagConstraints();
		labelConst.anchor = GridBagConstraints.EAST;
		labelConst.insets = new Insets(0, 0, 5, 5);
		labelConst.gridx = 0;
		labelConst.gridy = 0;
		add(lblL, labelConst);

		txtL = new JTextField();
		txtL.setHorizontalAlignment(SwingConstants.RIGHT);
		txtL.setColumns(8);
		lblL.setLabelFor(txtL);
		txtL.setText("0.0");
		// Keeps focus in the field, with a beep, while the text is not a number from 0 up to
		// Double.MAX_VALUE.
		txtL.setInputVerifier(new RangeInputVerifier(0, Double.MAX_VALUE));
		txtL.addActionListener(listener);
		txtL.addFocusListener(focusListener);

		GridBagConstraints fieldConst = new GridBagConstraints();
		fieldConst.insets = new Insets(0, 0, 5, 5);
		fieldConst.fill = GridBagConstraints.HORIZONTAL;
		fieldConst.gridx = 1;
		fieldConst.gridy = 0;
		add(txtL, fieldConst);
		// This later call overrides the 8 columns set above.
		txtL.setColumns(10);

		JLabel measureL = new JLabel("nH");
		measureL.setHorizontalAlignment(SwingConstants.LEFT);
		GridBagConstraints measureLConst = new GridBagConstraints();
		measureLConst.fill = GridBagConstraints.BOTH;
		measureLConst.insets = new Insets(0, 0, 5, 5);
		measureLConst.gridx = 2;
		measureLConst.gridy = 0;
		add(measureL, measureLConst);
		
		// Glue in column 4 takes all extra width (weightx 1), keeping the fields and units packed
		// at the left.
		Component hg1 = Box.createHorizontalGlue();
		GridBagConstraints hg1Const = new GridBagConstraints();
		hg1Const.weightx = 1;
		hg1Const.insets = new Insets(0, 0, 5, 0);
		hg1Const.gridx = 4;
		hg1Const.gridy = 0;
		add(hg1, hg1Const);

		JLabel lblC = new JLabel("C:");
		labelConst = new GridBagConstraints();
		labelConst.anchor = GridBagConstraints.EAST;
		labelConst.insets = new Insets(0, 0, 5, 5);
		labelConst.gridx = 0;
		labelConst.gridy = 1;
		add(lblC, labelConst);

		txtC = new JTextField();
		txtC.setHorizontalAlignment(SwingConstants.RIGHT);
		txtC.setColumns(8);
		lblC.setLabelFor(txtC);
		txtC.setText("0.0");
		txtC.setInputVerifier(new RangeInputVerifier(0, Double.MAX_VALUE));
		txtC.addActionListener(listener);
		txtC.addFocusListener(focusListener);

		GridBagConstraints fieldConstC = new GridBagConstraints();
		fieldConstC.insets = new Insets(0, 0, 5, 5);
		fieldConstC.fill = GridBagConstraints.HORIZONTAL;
		fieldConstC.gridx = 1;
		fieldConstC.gridy = 1;
		add(txtC, fieldConstC);
		txtC.setColumns(10);

		JLabel measureC = new JLabel("pF");
		measureC.setHorizontalAlignment(SwingConstants.LEFT);
		GridBagConstraints measureCConst = new GridBagConstraints();
		measureCConst.fill = GridBagConstraints.BOTH;
		measureCConst.insets = new Insets(0, 0, 5, 5);
		measureCConst.gridx = 2;
		measureCConst.gridy = 1;
		add(measureC, measureCConst);

		JLabel lblR = new JLabel("R:");
		labelConst = new GridBagConstraints();
		labelConst.anchor = GridBagConstraints.EAST;
		labelConst.insets = new Insets(0, 0, 0, 5);
		labelConst.gridx = 0;
		labelConst.gridy = 2;
		add(lblR, labelConst);

		txtR = new JTextField();
		txtR.setHorizontalAlignment(SwingConstants.RIGHT);
		txtR.setColumns(8);
		lblR.setLabelFor(txtR);
		txtR.setText("0.0");
		txtR.setInputVerifier(new RangeInputVerifier(0, Double.MAX_VALUE));
		txtR.addActionListener(listener);
		txtR.addFocusListener(focusListener);

		GridBagConstraints fieldConstR = new GridBagConstraints();
		fieldConstR.insets = new Insets(0, 0, 0, 5);
		fieldConstR.fill = GridBagConstraints.HORIZONTAL;
		fieldConstR.gridx = 1;
		fieldConstR.gridy = 2;
		add(txtR, fieldConstR);
		txtR.setColumns(10);

		JLabel measureR = new JLabel("\u03a9");
		measureR.setHorizontalAlignment(SwingConstants.LEFT);
		GridBagConstraints measureRConst = new GridBagConstraints();
		measureRConst.fill = GridBagConstraints.BOTH;
		measureRConst.insets = new Insets(0, 0, 0, 5);
		measureRConst.gridx = 2;
		measureRConst.gridy = 2;
		add(measureR, measureRConst);
		
		// Any other defaultField, including null, leaves no default: all three fields start at 0.0
		// and focusDefaultField does nothing.
		if ("L".equals(defaultField))
			txtDefault = txtL;
		else if ("C".equals(defaultField))
			txtDefault = txtC;
		else if ("R".equals(defaultField))
			txtDefault = txtR;

		if (txtDefault != null) {
			txtDefault.setFont(txtDefault.getFont().deriveFont(Font.BOLD));
			Color c = txtDefault.getBackground();
			// Darkens red and green by 30 and raises blue by 50, clamped to 0-255; a white
			// background of 255,255,255 becomes 225,225,255.
			int r = c.getRed() - 30;
			int g = c.getGreen() - 30;
			int b = c.getBlue() + 50;
			txtDefault.setBackground(new Color(r < 0 ? 0 : r, g < 0 ? 0 : g, b > 0xff ? 0xff : b));
			txtDefault.setText("1.0");
		}

		// Seeds the cache without calling the parent; a default field's 1.0 differs from the
		// initial 0.0, so its cached value becomes 1.0.
		commitValues(false);
	}
	
	public final void focusDefaultField() {
        if (txtDefault != null) {
        	// Selecting all the text first lets typing replace the preset value.
        	txtDefault.setSelectionStart(0);
        	txtDefault.setSelectionEnd(txtDefault.getText().length());
        	txtDefault.requestFocus();
	    }
	}

	/**
	 * Converts the nH cache to henries; for example, 2.2 becomes 2.2e-9.
	 */
	public final double getInductance() {
		return lastL * 1e-9;
	}

	/**
	 * Converts pF to farads; for example, 10 becomes 1e-11.
	 */
	public final double getCapacitance() {
		return lastC * 1e-12;
	}

	/**
	 * Already in ohms, so it is returned unscaled.
	 */
	public final double getResistance() {
		return lastR;
	}
}
