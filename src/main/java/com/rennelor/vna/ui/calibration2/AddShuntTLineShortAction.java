/*
 * Menu action that, when fired, asks the owning matching-circuit panel to build a
 * "ShuntTLineShort" element and insert it at the list position fixed when the action was built.
 */
package com.rennelor.vna.ui.calibration2;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

import com.rennelor.vna.BaseAction;

final class AddShuntTLineShortAction extends BaseAction {
	final MatchingCircuitPanel panel;
	private final int index;
	AddShuntTLineShortAction(MatchingCircuitPanel panel, String action,
			Icon icon, String desc, Integer mnem, boolean series, boolean shunt, int index) {
		super(action, icon, null, mnem, true, false);
		this.panel = panel;
		this.index = index;
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
		panel.insertElement(index, panel.createElement("ShuntTLineShort"));
	}
}
