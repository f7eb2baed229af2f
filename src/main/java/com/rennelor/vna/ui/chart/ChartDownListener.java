package com.rennelor.vna.ui.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ChartDownListener implements ActionListener {

	private AxisControlPanel panel;
	
	ChartDownListener(AxisControlPanel axisPanel) {
		this.panel = axisPanel;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		
		// raise the maximum by one step
		AxisZoom axis = panel.axis;
		// Panning keeps the span at step × divisions: with step 5 and 10 divisions, max 10 becomes
		// 15 and min becomes -35.
		axis.max += axis.step;
		
		// if over the upper limit, use the upper limit; but maintain span size
		if (axis.max > axis.upperLimit) {
			// Once clamped, min is recomputed from the clamped max, so the span stays the same.
			axis.max = axis.upperLimit;
		}
		axis.min = axis.max - axis.step * axis.divisions;
		
		// update enable state of buttons
		panel.updateButtons();
		
		// trigger repaint
		panel.chart.repaintChart();
	}
}
