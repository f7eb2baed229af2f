/*
 * Common base for the application's Swing actions. It stores the icon, tooltip, mnemonic and,
 * optionally, the enabled and selected state in the action's property table, so bound buttons and
 * menu items pick them up.
 */
package com.rennelor.vna;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * Base class for the application's actions.
 * 
 */
public abstract class BaseAction extends AbstractAction {
	private static final long serialVersionUID = 4130007799215304912L;

	public BaseAction(String actionCommand, Icon icon, String toolTip, Integer mnemonic) {
		super(actionCommand, icon);
		putValue(Action.SHORT_DESCRIPTION, toolTip);
		putValue(Action.MNEMONIC_KEY, mnemonic);
	}

	public BaseAction(String actionCommand, Icon icon, String toolTip, Integer mnemonic, boolean enabled,
			boolean selected) {
		super(actionCommand, icon);
		setEnabled(enabled);
		setSwingSelected(selected);
		putValue(Action.SHORT_DESCRIPTION, toolTip);
		putValue(Action.MNEMONIC_KEY, mnemonic);
	}

	/**
	 * Stores a Boolean under SELECTED_KEY, which bound toggle buttons and check-box menu items
	 * follow.
	 */
	public final void setSwingSelected(boolean selected) {
		putValue(Action.SELECTED_KEY, Boolean.valueOf(selected));
	}
}
