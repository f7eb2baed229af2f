package com.rennelor.vna.ui.chart;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

final class WheelListener implements MouseWheelListener {

	private AxisControlPanel panel;
	
	WheelListener(AxisControlPanel panel) { 
		this.panel = panel;
	}
	
	@Override
	public final void mouseWheelMoved(MouseWheelEvent e) {
		
		// rescale the axis depending on the wheel direction
		int rotation = e.getWheelRotation();
		// Each event rescales by one zoom step, however many notches it reports. Zero rotation
		// changes nothing. Rolling up calls zoomIn.
		if (rotation < 0) {
			
			panel.axis.zoomIn();
			panel.updateButtons();
			panel.chart.repaintChart();
		}
		else if (rotation > 0) {
			
			panel.axis.zoomOut();
			panel.updateButtons();
			panel.chart.repaintChart();
		}
	}
}
