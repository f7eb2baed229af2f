/*
 * Shows a form with four combo boxes for the source generator's attenuator, external attenuator,
 * external phase shift and external switch, plus Apply and Close buttons. The constructor builds
 * the grid, reads the device's packed power word through comm.getPower() and selects the switch,
 * external attenuator and phase entries from its bit fields. The package-private fields are shared
 * with ApplyListener, which packs the selected indices back into one word for setPower, and with
 * CloseListener, which hides frame. frame stays null until createFrame runs, so Close has no
 * effect before the form is placed in a frame.
 */
package com.rennelor.vna.ui.source;

import com.rennelor.vna.RfMath;
import com.rennelor.vna.comm.HidVnaDevice;
import com.rennelor.vna.ui.res.Resources;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/** Form that shows settings of source generator.
 *
 */
public final class SourceConfigPanel extends JPanel
{
	private static final long serialVersionUID = -8989714211672721537L;
	/**
	 * The combo fields are package-private so the listeners in this package can read the selected
	 * indices; the index, not the shown text, is what goes into the power word.
	 */
	JComboBox cboAttenuator;
	JComboBox cboExtAttenuator;
	JComboBox cboExtPhaseShift;
	JComboBox cboExtSwitch;
	/**
	 * Set by createFrame; null before that, which CloseListener checks.
	 */
	JFrame frame;
	
	/**
	 * Device whose power word is read once in the constructor and written again on Apply.
	 */
	HidVnaDevice comm;
	
	/**
	 * The shared "#.#" pattern prints whole values without a decimal point and others with one
	 * digit, such as 0, -0.5 and -1.
	 */
	private static DecimalFormat format = new DecimalFormat("#.#");
	
	/**
	 * Builds list of values for combobox value list.
	 * 
	 * @param base Unused; the list always starts at 0.
	 * @param step Value difference between successive entries.
	 * @param numSteps Number of entries in list.
	 * @return Array of values.
	 */
	private static String[] buildValues(double base, double step, int numSteps)
	{
		String[] values = new String[numSteps];
		// Entries are built by adding step once per entry, so step -6 with 4 entries gives 0, -6,
		// -12 and -18.
		double d = 0;
		
		for (int i = 0; i < numSteps; i++)
		{
			values[i] = format.format(d);
			d += step;
		}
		
		return values;
	}
	
	/**
	 * Creates a SourceConfigPanel.
	 */
	public SourceConfigPanel(HidVnaDevice comm)
	{
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0, 0, 0, 0, 0};
		// The last weight in each array is Double.MIN_VALUE, for the empty trailing column and
		// row; the 1.0 on row 4 gives any spare height to the button pane.
		gridBagLayout.columnWeights = new double[]{1.0, 1.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		JLabel lblAttenuator = new JLabel("Attenuator:");
		GridBagConstraints gbc_lblAttenuator = new GridBagConstraints();
		gbc_lblAttenuator.insets = new Insets(0, 0, 5, 5);
		gbc_lblAttenuator.anchor = GridBagConstraints.EAST;
		gbc_lblAttenuator.gridx = 0;
		gbc_lblAttenuator.gridy = 0;
		add(lblAttenuator, gbc_lblAttenuator);
		
		cboAttenuator = new JComboBox();
		lblAttenuator.setLabelFor(cboAttenuator);
		cboAttenuator.setModel(new DefaultComboBoxModel(buildValues(0, -6, 4)));
		GridBagConstraints gbc_cboAttenuator = new GridBagConstraints();
		gbc_cboAttenuator.insets = new Insets(0, 0, 5, 0);
		gbc_cboAttenuator.fill = GridBagConstraints.HORIZONTAL;
		gbc_cboAttenuator.gridx = 1;
		gbc_cboAttenuator.gridy = 0;
		add(cboAttenuator, gbc_cboAttenuator);
		
		JLabel lblExtAttenuator = new JLabel("External Attenuator:");
		GridBagConstraints gbc_lblExtAttenuator = new GridBagConstraints();
		gbc_lblExtAttenuator.anchor = GridBagConstraints.EAST;
		gbc_lblExtAttenuator.insets = new Insets(0, 0, 5, 5);
		gbc_lblExtAttenuator.gridx = 0;
		gbc_lblExtAttenuator.gridy = 1;
		add(lblExtAttenuator, gbc_lblExtAttenuator);
		
		cboExtAttenuator = new JComboBox();
		lblExtAttenuator.setLabelFor(cboExtAttenuator);
		// Gives 64 entries from 0 to -31.5 in steps of 0.5, one for each value of the six-bit
		// field decoded below.
		cboExtAttenuator.setModel(new DefaultComboBoxModel(buildValues(0, -0.5, 64)));

		GridBagConstraints gbc_cboExtAttenuator = new GridBagConstraints();
		gbc_cboExtAttenuator.insets = new Insets(0, 0, 5, 0);
		gbc_cboExtAttenuator.fill = GridBagConstraints.HORIZONTAL;
		gbc_cboExtAttenuator.gridx = 1;
		gbc_cboExtAttenuator.gridy = 1;
		add(cboExtAttenuator, gbc_cboExtAttenuator);

		JLabel lblExtPhaseShift = new JLabel("External Phase Shift:");
		GridBagConstraints gbc_lblExtPhaseShift = new GridBagConstraints();
		gbc_lblExtPhaseShift.anchor = GridBagConstraints.EAST;
		gbc_lblExtPhaseShift.insets = new Insets(0, 0, 5, 5);
		gbc_lblExtPhaseShift.gridx = 0;
		gbc_lblExtPhaseShift.gridy = 2;
		add(lblExtPhaseShift, gbc_lblExtPhaseShift);
		
		cboExtPhaseShift = new JComboBox();
		lblExtPhaseShift.setLabelFor(cboExtPhaseShift);
		// Gives 16 entries from 0 to 337.5 in steps of 22.5; the selected index sits in the power
		// word shifted left by 2.
		cboExtPhaseShift.setModel(new DefaultComboBoxModel(buildValues(0, 22.5, 16)));
		GridBagConstraints gbc_cboExtPhaseShift = new GridBagConstraints();
		gbc_cboExtPhaseShift.insets = new Insets(0, 0, 5, 0);
		gbc_cboExtPhaseShift.fill = GridBagConstraints.HORIZONTAL;
		gbc_cboExtPhaseShift.gridx = 1;
		gbc_cboExtPhaseShift.gridy = 2;
		add(cboExtPhaseShift, gbc_cboExtPhaseShift);

	    JLabel lblExtSwitch = new JLabel("External Switch:");
		GridBagConstraints gbc_lblExtSwitch = new GridBagConstraints();
		gbc_lblExtSwitch.anchor = GridBagConstraints.EAST;
		gbc_lblExtSwitch.insets = new Insets(0, 0, 5, 5);
		gbc_lblExtSwitch.gridx = 0;
		gbc_lblExtSwitch.gridy = 3;
		add(lblExtSwitch, gbc_lblExtSwitch);
		
		cboExtSwitch = new JComboBox();
		lblExtSwitch.setLabelFor(cboExtSwitch);
		// The eight entries match the three-bit switch field, with index 0 being Through.
		cboExtSwitch.setModel(new DefaultComboBoxModel(new String[]
				{"Through", "1", "2", "3", "4", "5", "6", "7"}));
		GridBagConstraints gbc_cboExtSwitch = new GridBagConstraints();
		gbc_cboExtSwitch.insets = new Insets(0, 0, 5, 0);
		gbc_cboExtSwitch.fill = GridBagConstraints.HORIZONTAL;
		gbc_cboExtSwitch.gridx = 1;
		gbc_cboExtSwitch.gridy = 3;
		add(cboExtSwitch, gbc_cboExtSwitch);
		
		JPanel buttonPane = new JPanel();
		GridBagConstraints gbc_buttonPane = new GridBagConstraints();
		gbc_buttonPane.gridwidth = 2;
		gbc_buttonPane.insets = new Insets(0, 0, 0, 5);
		gbc_buttonPane.fill = GridBagConstraints.BOTH;
		gbc_buttonPane.gridx = 0;
		gbc_buttonPane.gridy = 4;
		add(buttonPane, gbc_buttonPane);

		JButton btnApply = new JButton("Apply");
		btnApply.addActionListener(new ApplyListener(this));
		buttonPane.add(btnApply);
		
		JButton btnClose = new JButton("Close");
		btnClose.addActionListener(new CloseListener(this));
		buttonPane.add(btnClose);

		// comm must be non-null here, and the combos must already hold their models, because the
		// decoded indices select entries in them.
		this.comm = comm;
		int power = this.comm.getPower();
		// Decodes the word with bits 13-15 as switch, bits 6-11 as external attenuator and bits
		// 0-5 as the low field; for example, 8542 gives switch 1, external attenuator 5 and low
		// field 30.
		int extSwitch = RfMath.clampInt(power >> 13 & 7, 0, 7);
		int extAttenuator = RfMath.clampInt(power >> 6 & 63, 0, 63);
		int extPhaseShift = RfMath.clampInt(power & 63, 0, 63);

		cboExtSwitch.setSelectedIndex(extSwitch);
		cboExtAttenuator.setSelectedIndex(extAttenuator);
		// Shifting right by 2 drops the two low bits and leaves the 0-15 phase index, so 30
		// selects entry 7.
		cboExtPhaseShift.setSelectedIndex(extPhaseShift >> 2);
	}
	
	/** Creates a JFrame with this form placed within. */
	public final JFrame createFrame()
	{
		// Each call builds a new frame and moves this panel into it, because a Swing component has
		// only one parent; frame then refers to the newest one.
		JFrame jf = new JFrame();
		jf.setIconImages(Resources.getAppIcon());
		jf.setTitle("VNA Source Config");
		jf.getContentPane().setLayout(new BorderLayout());
		jf.getContentPane().add(this, BorderLayout.CENTER);
		// pack sizes the frame to the panel's preferred size, so it must come after the panel is
		// added.
		jf.pack();
		// Closing the window only hides it, as the Close button does, so setVisible(true) can show
		// it again.
		jf.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		frame = jf;
		return jf;
	}
}
