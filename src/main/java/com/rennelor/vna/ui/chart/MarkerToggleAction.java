/*
 * Toggle action that adds or removes a chart's side panel of markers and traces, and grows or
 * shrinks the window and its minimum width by the panel's width so the chart area keeps its size.
 */
package com.rennelor.vna.ui.chart;

import com.rennelor.vna.BaseAction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

final class MarkerToggleAction extends BaseAction {
	final ChartView chart;
	MarkerToggleAction(ChartView chart, String name, Icon icon, String shortDesc, Integer mnemonic, boolean showToolbar, boolean selectable) {
		super(null, icon, shortDesc, mnemonic, true, true);
		this.chart = chart;
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
		// SELECTED_KEY holds the toggle state after the click; a missing value counts as hidden.
		Boolean selected = (Boolean) getValue(Action.SELECTED_KEY);
		boolean sel = selected != null && selected.booleanValue();
		if (sel) {
			chart.mainPanel.add(chart.sidePanel, BorderLayout.EAST);
			adjustWindowWidth(true);
		} else {
			chart.mainPanel.remove(chart.sidePanel);
			adjustWindowWidth(false);
		}
	}
	private void adjustWindowWidth(boolean enable) {
		// With no window yet, only the panel is added or removed.
		if (chart.window == null)
			return;
		// Example: a 300-pixel panel in a 1000-pixel window gives 1300 when shown and raises the
		// minimum width by 300; hiding takes both back by 300.
		int adjust = chart.sidePanel.getWidth();
		if (!enable)
			adjust = -adjust;
		int width = chart.window.getWidth();
		Dimension min = chart.window.getMinimumSize();
		min = new Dimension(min.width + adjust, min.height);
		chart.window.setMinimumSize(min);
		chart.window.setSize(width + adjust, chart.window.getHeight());
	}
}
