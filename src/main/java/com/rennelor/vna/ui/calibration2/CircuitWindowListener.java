/*
 * Window listener that ParentWindowTracker moves onto whichever window holds the circuit panel.
 * Opening that window subscribes the panel to trace-name changes. Closing it first asks for
 * confirmation when there are unsaved changes, then disposes the window and unregisters the panel
 * and its published series.
 */
package com.rennelor.vna.ui.calibration2;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

final class CircuitWindowListener extends WindowAdapter {
	private MatchingCircuitPanel panel;
	CircuitWindowListener(MatchingCircuitPanel panel) { this.panel = panel; }
	@Override public final void windowOpened(WindowEvent e) {
		panel.attach();
	}
	@Override public final void windowClosing(WindowEvent e) {
		boolean proceed = true;
		if (panel.unsavedChanges) {
			int request = JOptionPane.showConfirmDialog(panel,
					"Unsaved changes will be lost. Are you sure?",
					"RenneLor VNA", JOptionPane.YES_NO_OPTION);
			if (request != JOptionPane.YES_OPTION) proceed = false;
		}
		if (proceed) {
			if (panel.parent != null)
				panel.parent.dispose();
			panel.dataProvider.removeNamesListener(panel);
			panel.dataProvider.removeSource(panel.seriesName);
		}
	}
}
