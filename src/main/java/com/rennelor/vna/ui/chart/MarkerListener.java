/*
 * Callback run after a marker's frequency or color is set.
 */
package com.rennelor.vna.ui.chart;

public interface MarkerListener {

	void onMarkerChanged(Marker marker);
	
}
