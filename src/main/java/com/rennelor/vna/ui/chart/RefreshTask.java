/*
 * Runs on the Swing event thread after a refresh: picks the selected trace by name from the
 * visible traces, falling back to the trace source, then updates each marker panel's text and
 * repaints the chart.
 */
package com.rennelor.vna.ui.chart;

import com.rennelor.vna.data.SweepData;

import java.util.Iterator;

final class RefreshTask implements Runnable {
	private ChartView chart;
	RefreshTask(ChartView chart) {
		this.chart = chart;
	}
	@Override
	public final void run() {
		chart.selectedTrace = null;
		Iterator it = chart.traces.iterator();
		while (it.hasNext()) {
			SweepData trace = (SweepData) it.next();
			// If several visible traces share the name, the last one wins.
			if (!trace.name.equals(chart.selectedName))
				continue;
			chart.selectedTrace = trace;
		}
		if (chart.selectedTrace == null && chart.selectedName != null)
			chart.selectedTrace = chart.model.getSweepData(chart.selectedName);
		it = chart.markerPanels.iterator();
		while (it.hasNext()) {
			((MarkerPanel) it.next()).updateInfo();
		}
		chart.repaintChart();
	}
}
