/*
 * Builds a toolbar whose buttons that don't fit are moved by ResizeListener into a second toolbar
 * shown in a popup menu, which opens from a ">" button placed after a horizontal glue.
 */
package com.rennelor.vna.ui.widget;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public final class OverflowToolBar extends JToolBar
{
	private static final long serialVersionUID = -3837034067664167395L;
	JToolBar overflow;
	JPopupMenu menu;
	Component glue;
	JButton btnOverflow;
	int sizediff;
	boolean overflowing;
	
	public OverflowToolBar()
	{
		overflow = new JToolBar();
		overflow.setFloatable(false);
		glue = Box.createHorizontalGlue();
		btnOverflow = new JButton(">");
		btnOverflow.setToolTipText("Show hidden toolbar buttons");
		
		// Briefly adding the glue and the button measures the width they take; ResizeListener uses
		// this width as sizediff.
		int initialSize = getPreferredSize().width;
		add(glue);
		add(btnOverflow);
		sizediff = getPreferredSize().width - initialSize;
		remove(btnOverflow);
		remove(glue); 
		
		menu = new JPopupMenu();
		menu.add(overflow);
		addComponentListener(new ResizeListener(this));
		btnOverflow.addActionListener(new OverflowMenuListener(this));
	}
}
