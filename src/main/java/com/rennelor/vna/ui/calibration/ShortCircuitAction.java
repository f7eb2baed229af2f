package com.rennelor.vna.ui.calibration;

import com.rennelor.vna.BaseAction;
import com.rennelor.vna.VNA;
import com.rennelor.vna.calibration.StandardType;
import com.rennelor.vna.circuits.CalibrationStandard;
import com.rennelor.vna.measurement.MeasurementResults;
import com.rennelor.vna.measurement.SParameter;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.Icon;

/**
 * Shifts a port by trying to observe it as a short circuit.
 */
final class ShortCircuitAction extends BaseAction {
    final ReferencePlaneControls controls;
    private final SParameter input;

    ShortCircuitAction(ReferencePlaneControls controls, String name, Icon icon, String desc, Integer mnemonic, SParameter input) {
        super(name, icon, desc, mnemonic);
        this.controls = controls;
        this.input = input;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        Component source = (Component)e.getSource();

        // Select the proper button to reflect state of reference plane shift
        controls.actionsByInput[input.ordinal()].setSwingSelected(true);

        // Get samples for short-circuit measurement
        MeasurementResults r = controls.vna.getLatestSweep();
        // With no sweep, or no records for this parameter, the shift is cleared and the user is
        // told.
        ArrayList records = (r == null) ? null : r.recordsFor(input);
        boolean ok = (records != null) && (!records.isEmpty());

        // Create a short-circuit shift from sweep results
        if (ok) {
            // Get sweep results de-embedded from full-cal
            controls.vna.getCalibration().correct(r);

            // Create a short-circuit shift from last sweep results
            CalibrationStandard delay = new CalibrationStandard(StandardType.SHORT, records);
            controls.shifts.setCircuit(input, delay);
            controls.vna.setCalibration(controls.shifts);
        } else {
            controls.clearShift(input);
            VNA.showMessage(source, "No measurement data available", null);
        }
        setSwingSelected(true);
    }
}
