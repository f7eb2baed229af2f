/*
 * Handles a row's marker button by making that row the list panel's marker trace; nothing happens
 * while the row has no list.
 */
package com.rennelor.vna.ui.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SelectTraceListener implements ActionListener {
    private TraceToolBar trace;

    SelectTraceListener(TraceToolBar trace) {
        this.trace = trace;
    }

    @Override
    public final void actionPerformed(ActionEvent ev) {
        if (trace.list != null) {
            trace.list.setMarkerTrace(trace);
        }
    }
}
