/*
 * Callback interface for changes to the trace-name list.
 */
package com.rennelor.vna.data;

public interface NamesListener {
	/**
	 * Receives the full sorted name list after a source is added or removed.
	 */
	public void namesChanged(String[] names);
}
