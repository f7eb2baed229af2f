/*
 * Builds and shows a new popup menu each time the toolbar button for one S-parameter is pressed.
 * The menu items wrap actions looked up by key in controls.actions: disable and manual entry for
 * every parameter, and open and short for reflection parameters only. Those keys must therefore be
 * registered before the button is used. One ButtonGroup keeps the radio items exclusive, and the
 * item matching the type of the currently stored shift is preselected before the menu appears.
 */
package com.rennelor.vna.ui.calibration;

import com.rennelor.vna.BaseAction;
import com.rennelor.vna.Transform;
import com.rennelor.vna.calibration.StandardType;
import com.rennelor.vna.circuits.CalibrationStandard;
import com.rennelor.vna.circuits.ReferencePlaneShift;
import com.rennelor.vna.measurement.SParameter;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

final class PlaneMenuAction extends BaseAction {
    private static final long serialVersionUID = -4305753899546089019L;

    private SParameter input;
    final ReferencePlaneControls controls;

    PlaneMenuAction(ReferencePlaneControls controls, String name,
            Icon icon, String desc, Integer mnemonic, SParameter input) {
        super(name, icon, desc, mnemonic);
        this.controls = controls;
        this.input = input;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Get context of action
        // The event source must be a JButton, because the popup is anchored to its right edge.
        JButton button = (JButton)e.getSource();

        // Append choices to menu

        JPopupMenu menu = new JPopupMenu();
        // A new group is built on every call, so no selection carries over from an earlier menu;
        // the selection is set from the stored shift below.
        ButtonGroup group = new ButtonGroup();
        {
            // This item is disabled so it serves only as a heading naming the parameter.
            JMenuItem item = new JMenuItem("Adjustment for " + input.toString());
            item.setEnabled(false);
            menu.add(item);
        }
        menu.addSeparator();

        // disable
        JRadioButtonMenuItem disable = new JRadioButtonMenuItem(
                (Action)controls.actions.get("quickcal_disable_" + input.name()));
        // manual
        JRadioButtonMenuItem manual = new JRadioButtonMenuItem(
                (Action)controls.actions.get("quickcal_manual_" + input.name()));
        group.add(disable);
        group.add(manual);
        menu.add(disable);
        menu.add(manual);

        // reflection only options
        JRadioButtonMenuItem open = null;
        JRadioButtonMenuItem short1 = null;
        // Open and short items exist only for reflection parameters, which matches the keys
        // registered only for those parameters.
        if (input.isReflection()) {
            open = new JRadioButtonMenuItem(
                    (Action)controls.actions.get("quickcal_open_" + input.name()));
            short1 = new JRadioButtonMenuItem(
                    (Action)controls.actions.get("quickcal_short_" + input.name()));
            group.add(open);
            group.add(short1);
            menu.add(open);
            menu.add(short1);
        }

        // Flag current selection in menu
        Transform shift = controls.shifts.getCircuit(input);
        // A null circuit means no shift is in effect, so the disable item is selected.
        if (shift == null) {
            disable.setSelected(true);
        } else if (shift instanceof ReferencePlaneShift) {
            // A ReferencePlaneShift is the kind of circuit that the dialog-based actions store, so
            // it maps to manual entry.
            manual.setSelected(true);
        } else if (shift instanceof CalibrationStandard) {
            // An OPEN standard selects the open item, and any other standard type selects the
            // short item.
            CalibrationStandard delay = (CalibrationStandard) shift;
            if (delay.getStandard() == StandardType.OPEN) {
                open.setSelected(true);
            } else {
                short1.setSelected(true);
            }
        } else {
            // This fires only when assertions are enabled. With assertions off, an unrecognised
            // circuit type leaves no item selected.
            assert (false);
        }

        // Launch plane adjust menu
        menu.show(button, button.getWidth(), 0);
    }

}
