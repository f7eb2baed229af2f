/*
 * Recomputes a LineLengthPanel's values whenever one of its fields loses keyboard focus.
 */
package com.rennelor.vna.ui.calibration2;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class FocusUpdateAction implements FocusListener {
	private LineLengthPanel panel;
	
	FocusUpdateAction(LineLengthPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public void focusLost(FocusEvent e) {
		// No input verifier is checked on this path; update skips unparseable text itself.
		panel.update(true);
	}

	@Override
	public void focusGained(FocusEvent e) {
	}
}
