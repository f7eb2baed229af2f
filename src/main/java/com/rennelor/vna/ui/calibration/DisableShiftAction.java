/*
 * Returns one S-parameter to its physical reference plane by delegating to
 * ReferencePlaneControls.clearShift. That call removes the stored shift and updates the VNA. The
 * action then marks itself selected.
 */
package com.rennelor.vna.ui.calibration;

import com.rennelor.vna.BaseAction;
import com.rennelor.vna.measurement.SParameter;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Disables shift of a port back to its physical reference plane.
 */
final class DisableShiftAction extends BaseAction {
    final ReferencePlaneControls controls;
    private final SParameter input;

    DisableShiftAction(ReferencePlaneControls controls, String name, Icon icon, String desc, Integer mnemonic, SParameter input) {
        super(name, icon, desc, mnemonic);
        this.controls = controls;
        this.input = input;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        controls.clearShift(input);
        setSwingSelected(true);
    }
}
