/*
 * Starts the repeat timer while the button model reports pressed and stops it on every other model
 * change, which drives auto-repeat.
 */
package com.rennelor.vna.ui.chart;

import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ButtonHoldListener implements ChangeListener {
	
	private RepeatButton button;
	private final Timer timer;
	
	ButtonHoldListener(RepeatButton button, Timer timer) {
		this.button = button;
		this.timer = timer;
	}
	
	/**
	 * Timer restart drops pending ticks and waits the full initial delay before repeating.
	 */
	@Override
	public final void stateChanged(ChangeEvent e) {
		
		// button state changed
		if (button.getModel().isPressed()) {
			
			// pressed; start auto-repeat
			timer.restart();
		}
		else {
			
			// released; stop auto-repeat
			timer.stop();
		}
	}
}
