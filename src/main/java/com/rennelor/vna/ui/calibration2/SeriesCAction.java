/*
 * Add-menu item that inserts a newly created "SeriesC" element at the list index fixed when the
 * item was built; createElement decides what that type string yields.
 */
package com.rennelor.vna.ui.calibration2;

import com.rennelor.vna.BaseAction;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

final class SeriesCAction extends BaseAction {
    final MatchingCircuitPanel panel;

    private final int index;

    SeriesCAction(MatchingCircuitPanel panel, String name, Icon icon, String description, Integer mnemonic, int index) {
        super(name, icon, null, mnemonic);

        this.panel = panel;
        this.index = index;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        panel.insertElement(index, panel.createElement("SeriesC"));
    }
}
