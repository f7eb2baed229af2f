package com.rennelor.vna.ui.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ChartUpListener implements ActionListener {

	private AxisControlPanel panel;
	
	ChartUpListener(AxisControlPanel axisPanel) {
		this.panel = axisPanel;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		
		// lower the minimum by one step
		AxisZoom axis = panel.axis;
		// With step 5 and 10 divisions, min -40 becomes -45 and max becomes 5.
		axis.min -= axis.step;
		
		// if under the lower limit, use the lower limit; but maintain span size
		if (axis.min < axis.lowerLimit) {
			// At lower limit -80, min stays at -80 and max becomes -30.
			axis.min = axis.lowerLimit;
		}
		axis.max = axis.min + axis.step * axis.divisions;
		
		// update enable state of buttons
		panel.updateButtons();
		
		// trigger repaint
		panel.chart.repaintChart();
	}
}
