/*
 * Applies the first eye button's state: pane 1 when amplitude and phase are separate, otherwise
 * pane 0, which sets both visibility flags.
 */
package com.rennelor.vna.ui.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class Show1Listener implements ActionListener {
    private TraceToolBar trace;

    Show1Listener(TraceToolBar trace) {
        this.trace = trace;
    }

    @Override
    public final void actionPerformed(ActionEvent ev) {
        trace.setShown(trace.separateAmpPhs ? 1 : 0, trace.btnShow1.isSelected());
    }
}
