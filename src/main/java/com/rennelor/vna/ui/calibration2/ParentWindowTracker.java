/*
 * Hierarchy listener that keeps the circuit panel's window listener on whichever window contains
 * the panel. It adds the listener to the new window, removes it from the old one and records the
 * new window in the panel's parent field.
 */
package com.rennelor.vna.ui.calibration2;

import java.awt.Window;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.WindowListener;

import javax.swing.SwingUtilities;

final class ParentWindowTracker implements HierarchyListener {
	private MatchingCircuitPanel panel;
	private final WindowListener l;
	
	ParentWindowTracker(MatchingCircuitPanel panel, WindowListener listener) {
		this.panel = panel;
		this.l = listener;
	}
	
	@Override
	public final void hierarchyChanged(HierarchyEvent e) {
		Window w = SwingUtilities.windowForComponent(panel);
		if (w == panel.parent) return;
		
		if (w != null) w.addWindowListener(l);
		if (panel.parent != null) panel.parent.removeWindowListener(l);

		panel.parent = w;
	}
}
