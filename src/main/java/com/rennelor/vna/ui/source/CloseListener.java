/*
 * Hides the panel's frame when Close is clicked; nothing happens until createFrame has set that
 * frame.
 */
package com.rennelor.vna.ui.source;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseListener implements ActionListener
{
	private SourceConfigPanel panel;
	
	CloseListener(SourceConfigPanel panel)
	{
		this.panel = panel;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		if (panel.frame != null)
			panel.frame.setVisible(false);
	}

}
