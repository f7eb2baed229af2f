/*
 * Tracks which window holds a chart's main panel, moving the close listener from the old window to
 * the new one and refreshing the chart when it gains a window.
 */
package com.rennelor.vna.ui.chart;

import java.awt.Window;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.WindowListener;

import javax.swing.SwingUtilities;

final class HierarchyWindowListener implements HierarchyListener {
	private ChartView chart;
	private final WindowListener windowListener;
	HierarchyWindowListener(ChartView chart, WindowListener windowListener) {
		this.chart = chart;
		this.windowListener = windowListener;
	}
	@Override
	public final void hierarchyChanged(HierarchyEvent e) {
		Window window = SwingUtilities.windowForComponent(chart.mainPanel);
		// Hierarchy events that leave the window unchanged return here, so the listener is never
		// added twice to one window.
		if (window == chart.window)
			return;
		if (window != null) {
			window.addWindowListener(windowListener);
			chart.refresh();
		}
		if (chart.window != null)
			chart.window.removeWindowListener(windowListener);
		chart.window = window;
	}
}
