package com.rennelor.vna.ui.calibration;

import com.rennelor.vna.calibration.StandardType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Maps one calibration standard button to the forward and reverse slots; a null slot leaves that
 * direction out of the call to loadMeasurements.
 */
final class ApplyStandardListener implements ActionListener {
    private StandardType forwardStandard;
    private StandardType reverseStandard;

    private CalibrationPanel panel;

    ApplyStandardListener(CalibrationPanel panel, StandardType standard, int port) {
        this.panel = panel;

        // THRU fills both slots. Any other standard goes to forward on port 1 and to reverse for
        // every other port number.
        if (standard == StandardType.THRU) {
            this.forwardStandard = standard;
            this.reverseStandard = standard;
        } else if (port == 1) {
            this.forwardStandard = standard;
            this.reverseStandard = null;
        } else {
            this.forwardStandard = null;
            this.reverseStandard = standard;
        }
    }

    @Override
    public final void actionPerformed(ActionEvent ev) {
        // With no set selected, nothing is applied, but the buttons are still resynced.
        if (panel.setCurrent != null) {
            panel.cal.loadMeasurements(forwardStandard, reverseStandard, panel.setCurrent);
        }
        panel.syncButtons();
    }
}
