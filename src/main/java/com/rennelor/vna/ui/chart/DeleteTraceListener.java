/*
 * Handles a trace row's trash button by passing the row to its list panel's notifyTraceChanged; a
 * row with no list ignores the click.
 */
package com.rennelor.vna.ui.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeleteTraceListener implements ActionListener {
    private TraceToolBar trace;

    DeleteTraceListener(TraceToolBar trace) {
        this.trace = trace;
    }

    @Override
    public final void actionPerformed(ActionEvent ev) {
        if (trace.list != null) {
            trace.list.notifyTraceChanged(trace);
        }
    }
}
