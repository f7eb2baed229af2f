/*
 * Repaints a chart's main component when run; queued after marker changes.
 */
package com.rennelor.vna.ui.chart;

final class RepaintTask implements Runnable {
	private ChartView chart;
	RepaintTask(ChartView chart) {
		this.chart = chart;
	}
	@Override
	public final void run() {
		chart.repaintChart();
	}
}
