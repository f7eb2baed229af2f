package com.rennelor.vna.ui.source;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ApplyListener implements ActionListener
{
	private SourceConfigPanel panel;
	
	ApplyListener(SourceConfigPanel panel)
	{
		this.panel = panel;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		int extSwitch = panel.cboExtSwitch.getSelectedIndex();
		int extAttenuator = panel.cboExtAttenuator.getSelectedIndex();
		// The phase index is stored in steps of 4 within bits 0-5.
		int extPhaseShift = panel.cboExtPhaseShift.getSelectedIndex() << 2;
		
		// For example, switch 2, attenuator 10 and phase index 3 give 16384 | 640 | 12 = 17036.
		// The attenuator index takes bits 0-1, below the phase field.
		panel.comm.setPower(
				extSwitch << 13 |
					extAttenuator << 6 |
					extPhaseShift |
					panel.cboAttenuator.getSelectedIndex());
	}
}
