package com.rennelor.vna.ui.chart;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.Timer;

/**
 * A JButton that fires action events when held
 */
public final class RepeatButton extends JButton {

	private static final long serialVersionUID = -5458398404431973507L;

	final AxisControlPanel panel;

	/**
	 * @param icon The icon to assign to the button
	 * @param axisPanel the axis panel used by this button
	 */
	public RepeatButton(AxisControlPanel axisPanel, Icon icon) {

		super(icon);
		this.panel = axisPanel;

		// Fires every 125 ms while held. Coalescing merges ticks that queue up behind a slow
		// repaint, so there is no burst of moves after release.
		Timer repeatTimer = new Timer(125, new ButtonFireListener(this));
		repeatTimer.setCoalesce(true);
		repeatTimer.setRepeats(true);

		// Press and release come from the button model, so repeats begin on mouse press and end on
		// release.
		getModel().addChangeListener(new ButtonHoldListener(this, repeatTimer));
	}

	// re-declared so the repeat timer listener in this package may fire actions
	@Override
	protected void fireActionPerformed(ActionEvent event) {
		super.fireActionPerformed(event);
	}
}
