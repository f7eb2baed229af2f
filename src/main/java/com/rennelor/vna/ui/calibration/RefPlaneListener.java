/*
 * Runs the Ref. Planes button of one port: it opens a modal dialog preset with that port's OPEN
 * and SHORT circuits from the calibration. When the user confirms, it writes the edited circuits
 * back, or removes them if none is set. The toggle state is then read again from the calibration,
 * so it stays selected only while the port has circuits.
 */
package com.rennelor.vna.ui.calibration;

import com.rennelor.vna.Transform;
import com.rennelor.vna.calibration.StandardType;
import com.rennelor.vna.ui.calibration2.ReferencePlaneShiftPanel;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

final class RefPlaneListener implements ActionListener{

	private CalibrationPanel calibrationPanel;
	private final int port;
	
	RefPlaneListener(CalibrationPanel calibrationPanel, int port) {
		this.calibrationPanel = calibrationPanel;
		this.port = port;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// The toggle is forced on while the dialog is open; syncButtons at the end resets it from
		// hasCircuits.
		calibrationPanel.btnRefPlane[port].setSelected(true);
		// configure reference planes for this port
		JDialog configDialog = new JDialog(SwingUtilities.getWindowAncestor(calibrationPanel), Dialog.ModalityType.APPLICATION_MODAL);
		configDialog.getRootPane().setWindowDecorationStyle(JRootPane.NONE);
		configDialog.setResizable(false);
		configDialog.setAlwaysOnTop(true);
		configDialog.setTitle("Configure reference planes");
		ReferencePlaneShiftPanel shiftPanel = new ReferencePlaneShiftPanel(true, "Open: ", "Short: "); 
		// Order matters: index 0 is OPEN and index 1 is SHORT, which matches the labels and the
		// createShift indices below.
		shiftPanel.setShifts(new Transform[] {
			calibrationPanel.cal.getCircuit(port, StandardType.OPEN),
			calibrationPanel.cal.getCircuit(port, StandardType.SHORT)
		});
		configDialog.getContentPane().add(shiftPanel);
		shiftPanel.setOkAsDefault();
		configDialog.pack();
		configDialog.setLocationRelativeTo(calibrationPanel.btnRefPlane[port]);
		// Because the dialog is APPLICATION_MODAL, setVisible blocks until the dialog is disposed,
		// so the result below is read only after the user closes it.
		configDialog.setVisible(true);
		if(shiftPanel.isOkPressed()) {
			// shifts contain configured shift circuit for OPEN/SHORT measurements or null if none defined
			if(shiftPanel.hasShift()) {
				// get the configured shift circuits and apply them
				calibrationPanel.cal.setCircuit(port, StandardType.OPEN, shiftPanel.createShift(0, false));
				calibrationPanel.cal.setCircuit(port, StandardType.SHORT, shiftPanel.createShift(1, false));
			} else {
				// remove previous shift circuits
				calibrationPanel.cal.setCircuit(port, StandardType.OPEN, null);
				calibrationPanel.cal.setCircuit(port, StandardType.SHORT, null);
			}
		}
		calibrationPanel.syncButtons();
	}
	
}
