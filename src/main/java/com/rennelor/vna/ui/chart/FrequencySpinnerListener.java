/*
 * Copies the spinner's whole-MHz value into the marker frequency in Hz and refreshes that panel's
 * info text.
 */
package com.rennelor.vna.ui.chart;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class FrequencySpinnerListener implements ChangeListener {
	private MarkerPanel panel;
	FrequencySpinnerListener(MarkerPanel panel) {
		this.panel = panel;
	}
	@Override
	public final void stateChanged(ChangeEvent e) {
		// Example: a spinner value of 2450 sets 2.45e9 Hz.
		panel.marker.setFrequency(((Integer) panel.spnFrequency.getValue()).intValue() * 1e6);
		panel.updateInfo();
	}
}
