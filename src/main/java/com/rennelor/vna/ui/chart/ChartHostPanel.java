/*
 * Panel that holds a chart's widgets; selectTraceFor walks up the component tree to it to reach
 * its ChartView.
 */
package com.rennelor.vna.ui.chart;

import javax.swing.JPanel;

final class ChartHostPanel extends JPanel {
	private static final long serialVersionUID = -5497909986026652010L;
	final ChartView chart;
	ChartHostPanel(ChartView chart) {
		this.chart = chart;
	}
}
