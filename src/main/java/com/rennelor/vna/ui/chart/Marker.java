/*
 * A named marker with a frequency and a color; each setter notifies every registered
 * MarkerListener at once, in registration order.
 */
package com.rennelor.vna.ui.chart;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;

public final class Marker {
	private String name;
	protected double frequency;
	protected Color color;
	/**
	 * Duplicates are allowed; removeListener drops only the first matching entry.
	 */
	private ArrayList listeners = new ArrayList();
	
	public Marker(String name, double freq, Color color) {
		this.name = name;
		this.frequency = freq;
		this.color = color;
	}
	
	public final double getFrequency() {
		return frequency;
	}
	
	/**
	 * Fires even when the value is unchanged; MarkerPanel compares against its spinner so the
	 * round trip stops.
	 */
	public final void setFrequency(double frequency) {
		this.frequency = frequency;
		fireChanged();
	}
	
	public final Color getColor() {
		return color;
	}
	
	public final void setColor(Color color) {
		this.color = color;
		fireChanged();
	}
	
	public final void addListener(MarkerListener l) {
		listeners.add(l);
	}
	
	public final void removeListener(MarkerListener l) {
		listeners.remove(l);
	}
	
	/**
	 * Listeners must not add or remove listeners on this marker while being notified, since the
	 * list is walked with its iterator.
	 */
	private void fireChanged() {
		Iterator it = listeners.iterator();
		while (it.hasNext()) {
			((MarkerListener) it.next()).onMarkerChanged(this);
		}
	}
	
	public final String getName() {
		return name;
	}
}
