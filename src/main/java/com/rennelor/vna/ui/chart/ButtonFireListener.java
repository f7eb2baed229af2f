/*
 * Forwards each repeat-timer tick to the button's fireActionPerformed, so a held button notifies
 * its action listeners again.
 */
package com.rennelor.vna.ui.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ButtonFireListener implements ActionListener {
	
	private RepeatButton button;
	
	ButtonFireListener(RepeatButton button) {
		this.button = button;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		button.fireActionPerformed(e);
	}
}
