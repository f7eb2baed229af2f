/*
 * Opens a modal, undecorated dialog that edits the reference plane shift of one S-parameter, then
 * applies the result once the dialog closes. The ReferencePlaneShiftPanel is told whether the
 * input is a through (non-reflection) parameter, and it starts from the circuit stored in the
 * shared ReferencePlaneControls. A confirmed entry with a nonzero distance or loss replaces that
 * circuit and pushes the whole shift set to the VNA. Cancelling, or confirming zero for both
 * values, clears the shift through clearShift instead.
 */
package com.rennelor.vna.ui.calibration;

import com.rennelor.vna.BaseAction;
import com.rennelor.vna.circuits.ReferencePlaneShift;
import com.rennelor.vna.measurement.SParameter;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * Activates a dialog to adjust reference plane.
 */
final class AdjustPlaneAction extends BaseAction {
    final ReferencePlaneControls controls;
    private final SParameter input;

    AdjustPlaneAction(ReferencePlaneControls controls, String name, Icon icon, String desc, Integer mnemonic, SParameter input) {
        super(name, icon, desc, mnemonic);
        this.controls = controls;
        this.input = input;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // The event source must be a Component: it supplies the owner window for the dialog and
        // the anchor for its placement.
        Component source = (Component)e.getSource();

        // Select the proper button to reflect state of reference plane shift
        controls.actionsByInput[input.ordinal()].setSwingSelected(true);

        // Create dialog for adjusting shift
        JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(source),
                Dialog.ModalityType.APPLICATION_MODAL);
        dialog.getRootPane()
                .setWindowDecorationStyle(JRootPane.NONE);
        dialog.setResizable(false);
        dialog.setAlwaysOnTop(true);
        dialog.setTitle("Adjust reference plane for " + input);

        ReferencePlaneShiftPanel panel = new ReferencePlaneShiftPanel(!input.isReflection());
        dialog.getContentPane().add(panel);
        panel.makeOkDefault();
        panel.setReferencePlaneShift(controls.shifts.getCircuit(input));
        dialog.pack();
        dialog.setLocationRelativeTo(source);
        // On an application-modal dialog this call blocks until the dialog is hidden, so the panel
        // values read below already hold the user's final choice.
        dialog.setVisible(true);

        // Get results
        boolean ok = panel.isOkPressed();
        // Cancel always gives false. OK with distance 0.0 and loss 0.0 also gives false, so an
        // all-zero entry clears the shift rather than storing a zero shift.
        boolean active = ok && ((panel.getShiftDistance() != 0.0) || (panel.getLoss() != 0.0));
        if (active) {
            ReferencePlaneShift newShift = panel.getReferencePlaneShift();
            controls.shifts.setCircuit(input, newShift);
            // The whole TerminationCalibration is passed, so the VNA receives every port's shift,
            // not only this input's.
            controls.vna.setCalibration(controls.shifts);
        } else {
            // Clear shift
            controls.clearShift(input);
        }
    }
}
