package com.rennelor.vna.ui.chart;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Shows or hides the chart's side panel and widens or narrows the window by the panel's width, so
 * the chart area keeps its size.
 */
final class MarkerToggleAction extends com.rennelor.vna.BaseAction {
	final TraceChart2 chart;
	MarkerToggleAction(TraceChart2 chart, String name, Icon icon, String shortDesc, Integer mnemonic, boolean showToolbar, boolean selectable) {
		super(null, icon, shortDesc, mnemonic, true, true);
		this.chart = chart;
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
		MarkerToggleAction action = this;
		Boolean selected = (Boolean) action.getValue(Action.SELECTED_KEY);
		// A missing SELECTED_KEY counts as not selected.
		boolean sel = selected != null && selected.booleanValue();
		if (sel) {
			((TraceChart2) action.chart).mainPanel.add(((TraceChart2) action.chart).sidePanel, BorderLayout.EAST);
			action.adjustWindowWidth(true);
		} else {
			((TraceChart2) action.chart).mainPanel.remove(((TraceChart2) action.chart).sidePanel);
			action.adjustWindowWidth(false);
		}
	}
	private void adjustWindowWidth(boolean enable) {
		// Nothing to resize until the chart is in a window.
		if (((TraceChart2) chart).window == null)
			return;
		int adjust = ((TraceChart2) chart).sidePanel.getWidth();
		if (!enable)
			adjust = -adjust;
		int width = ((TraceChart2) chart).window.getWidth();
		Dimension min = ((TraceChart2) chart).window.getMinimumSize();
		// The minimum is changed before setSize, since a window is not sized below its minimum;
		// shrinking first would be clamped.
		min = new Dimension(min.width + adjust, min.height);
		((TraceChart2) chart).window.setMinimumSize(min);
		((TraceChart2) chart).window.setSize(width + adjust, ((TraceChart2) chart).window.getHeight());
	}
}
