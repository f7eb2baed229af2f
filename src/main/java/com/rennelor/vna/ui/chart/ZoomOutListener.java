package com.rennelor.vna.ui.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ZoomOutListener implements ActionListener {

	private AxisControlPanel panel;
	
	ZoomOutListener(AxisControlPanel axisPanel) {
		this.panel = axisPanel;
	}
	
	/**
	 * Each click rescales once, then refreshes the button states and redraws the chart.
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		
		// rescale the axis
		panel.axis.zoomOut();
		
		// update enable state of buttons
		panel.updateButtons();

		// trigger repaint
		panel.chart.repaintChart();
	}
}
