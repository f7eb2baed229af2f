/*
 * Forwards every selection in the trace combo box to the owning TerminationElement, so it can
 * refresh its picture through notifyListChanged.
 */
package com.rennelor.vna.ui.calibration2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TraceSelectAction implements ActionListener {
	private TraceSelectPanel panel;
	
	TraceSelectAction(TraceSelectPanel panel)
	{
		this.panel=panel;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		panel.parent.notifyListChanged();
	}
}
