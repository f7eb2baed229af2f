/*
 * Commits an LcrPanel's three fields, with notification, whenever one of them loses focus; gaining
 * focus does nothing.
 */
package com.rennelor.vna.ui.calibration2;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class FieldFocusListener implements FocusListener {
    private LcrPanel panel;

    FieldFocusListener(LcrPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void focusGained(FocusEvent evt) { }

    @Override
    public final void focusLost(FocusEvent evt) {
        panel.commitValues(true);
    }

}
