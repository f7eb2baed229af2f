/*
 * Action that hands the component that fired it to the matching circuit panel's clearCircuit. The
 * source is cast to Component, so the event must come from an AWT component.
 */
package com.rennelor.vna.ui.calibration2;

import com.rennelor.vna.BaseAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Icon;

final class EditComponentAction extends BaseAction {
    final MatchingCircuitPanel panel;

    EditComponentAction(MatchingCircuitPanel panel, String key, Icon icon, String description, Integer mnemonic) {
        super(null, icon, description, mnemonic);

        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        panel.clearCircuit((Component)evt.getSource());
    }
}
