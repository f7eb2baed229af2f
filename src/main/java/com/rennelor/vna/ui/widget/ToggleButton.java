/*
 * Keeps JButton's click behaviour but takes a JToggleButton's UI delegate; when an Action is
 * configured or its selected key changes, syncSelected copies that value to the button.
 */
package com.rennelor.vna.ui.widget;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.plaf.ButtonUI;

/** A JButton painted with the toggle button UI, whose selected state follows
 * the Action.SELECTED_KEY property of its Action (if any).
 */

public final class ToggleButton extends JButton
{
	private static final long serialVersionUID = 7760899689205583449L;

	/**
	 * This one shared instance only serves as the key UIManager uses to look up the current
	 * toggle-button UI, including after a look-and-feel change.
	 */
	private static final JToggleButton toggleTemplate = new JToggleButton();

	public ToggleButton()
	{
		super();
	}
	
	public ToggleButton(Action action)
	{
		super(action);
	}
	
	@Override
	public final void updateUI()
	{
		setUI((ButtonUI)UIManager.getUI(toggleTemplate));
	}

	@Override
	protected final void configurePropertiesFromAction(Action a)
	{
		super.configurePropertiesFromAction(a);
		
		syncSelected(a);
	}

	@Override
	protected final void actionPropertyChanged(Action a, String propertyName)
	{
		super.actionPropertyChanged(a, propertyName);
		
		if (propertyName == Action.SELECTED_KEY)
		{
			syncSelected(a);
		}
	}
	
	private void syncSelected(Action a)
	{
		boolean b = isSelected();
		
		if (a != null)
		{
			// A null or non-Boolean value counts as not selected, and setSelected runs only when
			// the state changes.
			b = Boolean.TRUE.equals(a.getValue(Action.SELECTED_KEY));
		}
		
		if (b != isSelected())
		{
			setSelected(b);
		}
	}
}
