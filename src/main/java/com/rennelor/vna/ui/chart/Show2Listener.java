/*
 * Applies the phase eye button's state to pane 2 of its row, which notifies the list only on
 * change.
 */
package com.rennelor.vna.ui.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class Show2Listener implements ActionListener {
    private TraceToolBar trace;

    Show2Listener(TraceToolBar trace) {
        this.trace = trace;
    }

    @Override
    public final void actionPerformed(ActionEvent ev) {
        trace.setShown(2, trace.btnShow2.isSelected());
    }
}
