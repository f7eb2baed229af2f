/*
 * A NamesListener that also gets a no-argument refresh callback.
 */
package com.rennelor.vna.data;

public interface SweepSourceListener extends NamesListener {
    void refresh();
}
