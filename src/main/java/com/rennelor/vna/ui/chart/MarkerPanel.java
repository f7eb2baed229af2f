/*
 * Side-panel widget for one marker: a name label, a whole-MHz frequency spinner, a color button
 * and a read-only info area filled by the chart. It listens to its marker, redrawing its border
 * and color icon and syncing the spinner, while the spinner and color button listeners write edits
 * back to the marker. So an edit flows spinner to marker to every marker listener, including the
 * chart and this panel, and stops once the spinner already matches.
 */
package com.rennelor.vna.ui.chart;

import com.rennelor.vna.ui.res.Resources;
import com.rennelor.vna.ui.widget.ColorIcon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

public final class MarkerPanel extends JPanel implements MarkerListener {
	private static final long serialVersionUID = -313184024714586746L;
	Marker marker;
	private ChartView chart;
	private JLabel lblMarker;
	JSpinner spnFrequency;
	private JButton btnColor;
	private JTextArea txtInfo;
	private JScrollPane scrTxtInfo;

	/**
	 * min, max and step are whole MHz for the spinner; ChartView passes 2200 to 2700 in steps of
	 * 5. infoSize gives the text rows as height and columns as width.
	 */
	public MarkerPanel(Marker marker, ChartView chart, int min, int max, int step, Dimension infoSize) {
		String markerName = marker.getName();
		setBorder(createBorder(Color.BLACK));

		GridBagLayout gbl_panel = new GridBagLayout();
		// Extra width is shared among the label, spinner and button columns, with most going to
		// the spinner column.
		gbl_panel.columnWeights = new double[] { 0.5, 1.0, 0.2 };
		// Only the info row takes extra height; the top row keeps its preferred height.
		gbl_panel.rowWeights = new double[] { 0.0, 1.0 };
		setLayout(gbl_panel);

		// Placeholder text and a black border are replaced with the marker's name and color later
		// in this constructor.
		lblMarker = new JLabel("Marker 1", Resources.loadIcon("icons16/map-marker-2x.png"), JLabel.LEFT);
		GridBagConstraints gbc_lblMarker = new GridBagConstraints();
		gbc_lblMarker.insets = new Insets(5, 5, 5, 5);
		gbc_lblMarker.gridx = 0;
		gbc_lblMarker.gridy = 0;
		add(lblMarker, gbc_lblMarker);

		spnFrequency = new JSpinner();
		spnFrequency.addChangeListener(new FrequencySpinnerListener(this));
		// Spinner range and step in MHz come from the chart, starting at the minimum.
		spnFrequency.setModel(new SpinnerNumberModel(min, min, max, step));
		GridBagConstraints gbc_spnFrequency = new GridBagConstraints();
		gbc_spnFrequency.insets = new Insets(5, 0, 5, 5);
		gbc_spnFrequency.gridx = 1;
		gbc_spnFrequency.gridy = 0;
		add(spnFrequency, gbc_spnFrequency);

		btnColor = new JButton(new ColorIcon(marker.getColor(), 16, 16, Color.BLACK));
		btnColor.setMargin(TraceToolBar.zeroInsets);
		btnColor.setToolTipText("Change color for this marker (global effect)");
		btnColor.addActionListener(new ColorButtonListener(this, markerName));
		GridBagConstraints gbc_btnColor = new GridBagConstraints();
		gbc_btnColor.insets = new Insets(5, 0, 5, 0);
		gbc_btnColor.gridx = 2;
		gbc_btnColor.gridy = 0;
		add(btnColor, gbc_btnColor);

		// JTextArea derives its preferred size from these rows and columns and the font set below.
		txtInfo = new JTextArea("", infoSize.height, infoSize.width);
		txtInfo.setMargin(new Insets(2, 2, 2, 2));
		txtInfo.setFont(new Font("Courier New", Font.PLAIN, 12));
		txtInfo.setEditable(false);

		scrTxtInfo = new JScrollPane(txtInfo);
		GridBagConstraints gbc_scrTxtInfo = new GridBagConstraints();
		gbc_scrTxtInfo.fill = GridBagConstraints.BOTH;
		gbc_scrTxtInfo.gridwidth = 3;
		gbc_scrTxtInfo.insets = new Insets(0, 0, 0, 5);
		gbc_scrTxtInfo.gridx = 0;
		gbc_scrTxtInfo.gridy = 1;
		add(scrTxtInfo, gbc_scrTxtInfo);

		// don't use the minimum width
		scrTxtInfo.setMinimumSize(scrTxtInfo.getPreferredSize());

		// chart and marker must be set before the listener registration and the sync call below,
		// which both read them.
		this.chart = chart;
		this.marker = marker;

		lblMarker.setText(markerName);

		marker.addListener(this);
		// Initial sync: border and icon take the marker color, and when the marker is not at the
		// spinner's starting minimum the spinner is set, which writes the rounded value back; e.g.
		// a marker at 2437.6e6 Hz ends with spinner and marker at 2438 MHz.
		onMarkerChanged(marker);
	}

	public final Marker getMarker() {
		return marker;
	}
	
	/**
	 * Called by ChartWindowListener when the window closes, so the marker no longer calls back
	 * into this panel.
	 */
	public final void detach() {
		marker.removeListener(this);
	}

	/** Update info text. */
	public final void updateInfo() {
		// The text is empty when the chart has no selected trace or that trace has no point at the
		// marker frequency.
		txtInfo.setText(chart.describeMarker(marker));
	}

	/**
	 * A raised bevel around a 4-pixel line in the given color; ChartView also uses it for the
	 * traces panel.
	 */
	public static Border createBorder(Color color) {
		return new CompoundBorder(new BevelBorder(BevelBorder.RAISED), new LineBorder(color, 4));
	}

	/** Called when marker is changed (color or position). */
	@Override
	public final void onMarkerChanged(Marker changedMarker) {
		// Border and icon are rebuilt on every change, since the color may be the part that
		// changed.
		setBorder(createBorder(marker.getColor()));
		btnColor.setIcon(new ColorIcon(marker.getColor(), 16, 16, Color.BLACK));
		int old = (Integer) spnFrequency.getValue();
		// Rounds Hz to the nearest MHz, so 2450.5e6 becomes 2451.
		int freqMHz = (int) (0.5 + changedMarker.getFrequency() / 1e6);
		// Setting the spinner only on a difference ends the loop through FrequencySpinnerListener,
		// which writes the value back to the marker and calls this method again.
		if (old != freqMHz)
			spnFrequency.setValue(freqMHz);
	}

}
