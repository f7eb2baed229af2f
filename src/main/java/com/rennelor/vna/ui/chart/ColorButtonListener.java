/*
 * Opens a color chooser seeded with a marker's current color and sets the chosen color on the
 * marker, which then notifies every listener.
 */
package com.rennelor.vna.ui.chart;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

final class ColorButtonListener implements ActionListener {
	private MarkerPanel panel;
	private final String label;
	ColorButtonListener(MarkerPanel panel, String label) {
		this.panel = panel;
		this.label = label;
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
		Color color = JColorChooser.showDialog(panel, "Color for " + label, panel.marker.getColor());
		// showDialog returns null on cancel, so the marker keeps its color.
		if (color != null)
			panel.marker.setColor(color);
	}
}
