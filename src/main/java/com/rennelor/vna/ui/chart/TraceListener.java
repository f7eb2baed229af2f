package com.rennelor.vna.ui.chart;

/**
 * Receives per-trace updates and deletions, plus a toggle applied to all traces at once.
 */
public interface TraceListener {
    void onTraceUpdated(TraceToolBar trace);
    void onTraceDeleted(TraceToolBar trace);
    void onTracesToggled(boolean visible);
}
