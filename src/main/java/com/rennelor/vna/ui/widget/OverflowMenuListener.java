/*
 * Opens the popup of hidden toolbar buttons so that its top-left corner sits at the bottom-right
 * corner of the overflow button.
 */
package com.rennelor.vna.ui.widget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OverflowMenuListener implements ActionListener
{
	private OverflowToolBar toolbar;
	
	OverflowMenuListener(OverflowToolBar toolbar)
	{
		this.toolbar = toolbar;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		toolbar.menu.show(toolbar.btnOverflow, toolbar.btnOverflow.getWidth(), toolbar.btnOverflow.getHeight());		
	}

}
