package com.rennelor.vna;

import com.rennelor.vna.ui.calibration.CalibrationStatusPanel;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JToolBar;

/**
 * Keep track of the toolbar's displayability. While it is displayable the
 * calibration status indicator is registered as a listener, otherwise it is
 * removed.
 * 
 */
final class ToolBarVisibilityListener implements HierarchyListener {
	private VNA vna;

	private final JToolBar toolBar;
	private final CalibrationStatusPanel statusPanel;

	ToolBarVisibilityListener(VNA vna, JToolBar toolBar, CalibrationStatusPanel statusPanel) {
		this.vna = vna;
		this.toolBar = toolBar;
		this.statusPanel = statusPanel;
	}

	@Override
	public void hierarchyChanged(HierarchyEvent ev) {
		// Only displayability changes matter; other hierarchy events are ignored.
		if ((ev.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) > 0) {
			// The status panel stays registered only while the toolbar is in a displayable window,
			// so it is dropped once that window is disposed.
			if (toolBar.isDisplayable()) {
				vna.addListener(statusPanel);
			} else {
				vna.removeListener(statusPanel);
			}
		}
	}
}
