/*
 * Undoes a chart's registrations when its window closes: the chart stops listening to the trace
 * source and to each of its markers, and each marker panel removes its own listener from its
 * marker.
 */
package com.rennelor.vna.ui.chart;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;

final class ChartWindowListener extends WindowAdapter {
	private ChartView chart;
	ChartWindowListener(ChartView chart) {
		this.chart = chart;
	}
	@Override
	public final void windowClosed(WindowEvent e) {
		chart.model.removeSweepListener(chart);
		Iterator it = chart.markers.iterator();
		while (it.hasNext()) {
			((Marker) it.next()).removeListener(chart);
		}
		it = chart.markerPanels.iterator();
		while (it.hasNext()) {
			((MarkerPanel) it.next()).detach();
		}
	}
}
