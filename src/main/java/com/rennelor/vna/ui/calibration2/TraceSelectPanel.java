/*
 * Offers one combo box that chooses between two measured traces and three ideal terminations for a
 * TerminationElement, with a label and glue filling the remaining width. Each selection calls back
 * to the owner through TraceSelectAction.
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

public final class TraceSelectPanel extends JPanel {
	/**
	 * Package-private so that TraceSelectAction can reach the owner.
	 */
	TerminationElement parent;
	private static final long serialVersionUID = -5187364387263343925L;
	protected JComboBox cboTrace;
	private DefaultComboBoxModel cboTraceModel;

	public TraceSelectPanel(TerminationElement parent) {
		this.parent = parent;
		setLayout(new GridBagLayout());
		
		JLabel lblSelect = new JLabel("Select trace or termination:");
		GridBagConstraints gbc_lblSelect = new GridBagConstraints();
		gbc_lblSelect.anchor = GridBagConstraints.WEST;
		gbc_lblSelect.insets = new Insets(0, 0, 0, 5);
		gbc_lblSelect.gridx = 0;
		gbc_lblSelect.gridy = 0;
		add(lblSelect, gbc_lblSelect);
		
		cboTrace = new JComboBox();
		cboTrace.addActionListener(new TraceSelectAction(this));
		lblSelect.setLabelFor(cboTrace);
		
		// These strings must match the literals tested in TerminationElement, and the bracketed
		// ones make getSeriesName return null. S11 is selected first by default.
		cboTraceModel = new DefaultComboBoxModel(new String[] {"S11", "S22", "<open>", "<short>", "<terminated>"});
		cboTrace.setModel(cboTraceModel);
		GridBagConstraints gbc_cboTrace = new GridBagConstraints();
		gbc_cboTrace.insets = new Insets(0, 0, 0, 5);
		gbc_cboTrace.anchor = GridBagConstraints.NORTHWEST;
		gbc_cboTrace.gridx = 1;
		gbc_cboTrace.gridy = 0;
		add(cboTrace, gbc_cboTrace);
		
		Component horizontalGlue = Box.createHorizontalGlue();
		GridBagConstraints gbc_horizontalGlue = new GridBagConstraints();
		gbc_horizontalGlue.weightx = 1.0;
		gbc_horizontalGlue.gridx = 2;
		gbc_horizontalGlue.gridy = 0;
		add(horizontalGlue, gbc_horizontalGlue);
	}

	/**
	 * The model holds only strings, so the cast holds.
	 */
	public String getTrace() {
		return (String) cboTrace.getSelectedItem();
	}
}
