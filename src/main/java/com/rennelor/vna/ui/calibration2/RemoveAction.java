/*
 * Toolbar action that asks the component's owning list to remove that component; disableRemove
 * greys it out for entries that must stay.
 */
package com.rennelor.vna.ui.calibration2;

import com.rennelor.vna.BaseAction;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

final class RemoveAction extends BaseAction {
    final CircuitComponentPanel component;

    RemoveAction(CircuitComponentPanel component, String name, Icon icon, String description, Integer mnemonic) {
        super(null, icon, description, mnemonic);

        this.component = component;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        component.pnlList.removeElement(component);
    }
}
