/*
 * Handles the first color button of a trace row by calling TraceToolBar.pickColor for pane 1,
 * anchored on the clicked button.
 */
package com.rennelor.vna.ui.chart;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class Color1Listener implements ActionListener {
    private TraceToolBar trace;

    Color1Listener(TraceToolBar trace) {
        this.trace = trace;
    }

    @Override
    public final void actionPerformed(ActionEvent ev) {
        TraceToolBar.pickColor(trace, (Component) ev.getSource(), 1);
    }
}
