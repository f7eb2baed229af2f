/*
 * Toolbar action that asks the component's owning list to move that component one position down;
 * setMovableDown(false) greys it out.
 */
package com.rennelor.vna.ui.calibration2;

import com.rennelor.vna.BaseAction;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

final class MoveDownAction extends BaseAction {
    final CircuitComponentPanel component;

    MoveDownAction(CircuitComponentPanel component, String name, Icon icon, String description, Integer mnemonic) {
        super(null, icon, description, mnemonic);

        this.component = component;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        component.pnlList.moveElementDown(component);
    }
}
