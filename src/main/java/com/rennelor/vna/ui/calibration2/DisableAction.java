/*
 * Toggle action that turns a circuit component on or off from its button's state: a selected
 * button means the component is off, so setOn receives the inverse.
 */
package com.rennelor.vna.ui.calibration2;

import com.rennelor.vna.BaseAction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.Icon;

final class DisableAction extends BaseAction {
    final CircuitComponentPanel component;

    DisableAction(CircuitComponentPanel component, String name, Icon icon, String description, Integer mnemonic) {
        super(null, icon, description, mnemonic);

        this.component = component;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        // The source is cast to AbstractButton, so this action works only on buttons.
        boolean selected = ((AbstractButton)evt.getSource()).isSelected();

        component.setOn(!selected);
    }
}
