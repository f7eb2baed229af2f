package com.rennelor.vna.data;

import com.rennelor.vna.VnaDevice;
import com.rennelor.vna.calibration.Calibration;
import com.rennelor.vna.measurement.MeasurementResults;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps named trace sources as a dependency graph and caches each source's computed sweep.
 * addSource and removeSource keep the parent and child links, rebuild the sorted name list and
 * notify listeners. acquire gets a sweep from the device, setResults applies calibrations, clears
 * the cache and tells sweep listeners to refresh, and getSweepData computes traces lazily.
 */
public final class TraceManager {
	private VnaDevice device;
	private Calibration calibration, auxCalibration;
	private MeasurementResults results;
	private HashMap sources = new HashMap();
	/**
	 * Cache of computed sweeps by name. It is filled on demand, cleared by setResults and pruned
	 * by removeRecursive.
	 */
	private HashMap dataSets = new HashMap();
	private ArrayList sweepListeners = new ArrayList();
	private ArrayList namesListeners = new ArrayList();
	private String[] names;
	/**
	 * Scratch list reused by update to build the sorted names.
	 */
	private ArrayList namesTemp = new ArrayList();
	public TraceManager(VnaDevice device, Calibration cal) {
		this.device = device;
		calibration = cal;
		// Builds the name list at once, so getNames returns an array rather than null before any
		// source is added.
		update();
	}
	public final void setCalibration(Calibration c) { calibration = c; }
	public final void setAuxCalibration(Calibration c) { auxCalibration = c; }
	public final synchronized String[] getNames() { return names; }
	/**
	 * Returns null for an unknown name or before any results exist. A source's getDataSet may call
	 * back here for its parents. This works because the thread already holds the lock, which is
	 * reentrant.
	 */
	public final synchronized SweepData getSweepData(String name) {
		SweepData data = (SweepData) dataSets.get(name);
		if (data == null && results != null) {
			DataSource source = (DataSource) sources.get(name);
			if (source != null) {
				data = source.getDataSet(results, this);
				data.name = name;
				dataSets.put(name, data);
			}
		}
		return data;
	}
	public final synchronized DataSource getSource(String name) { return (DataSource) sources.get(name); }
	public final void addSweepListener(SweepSourceListener l) {
		synchronized (sweepListeners) {
			sweepListeners.add(l);
		}
	}
	public final void removeSweepListener(SweepSourceListener l) {
		synchronized (sweepListeners) {
			sweepListeners.remove(l);
		}
	}
	public final void addNamesListener(NamesListener l) {
		synchronized (namesListeners) {
			namesListeners.add(l);
		}
	}
	public final void removeNamesListener(NamesListener l) {
		synchronized (namesListeners) {
			namesListeners.remove(l);
		}
	}
	/**
	 * Each parent must already be a registered source, or the parent lookup yields null. Re-adding
	 * an existing key first drops its old dependents.
	 */
	public final synchronized void addSource(String key, DataSource source) {
		if (sources.containsKey(key))
			removeRecursive(key);
		// The children list is cleared because links are rebuilt as dependents are added, which
		// lets removal cascade.
		source.clearChildren();
		String[] parents = source.getParents();
		for (int i = 0; i < parents.length; i++) {
			DataSource parent = (DataSource) sources.get(parents[i]);
			parent.addChild(key);
		}
		sources.put(key, source);
		update();
	}
	/**
	 * Removes the key and its cached sweep, unlinks it from its parents and then removes every
	 * child recursively. If A feeds B and B feeds C, removing A removes all three. It returns
	 * false if the key is absent.
	 */
	private boolean removeRecursive(String key) {
		DataSource source = (DataSource) sources.remove(key);
		if (source != null) {
			dataSets.remove(key);
			String[] parents = source.getParents();
			for (int i = 0; i < parents.length; i++) {
				DataSource parent = (DataSource) sources.get(parents[i]);
				if (parent != null)
					parent.getChildren().remove(key);
			}
			List children = source.getChildren();
			for (Iterator it = children.iterator(); it.hasNext(); )
				removeRecursive((String)it.next());
			return true;
		}
		return false;
	}
	public final synchronized void removeSource(String key) {
		if (removeRecursive(key))
			update();
	}
	public final synchronized void setResults(MeasurementResults results, boolean correct) {
		// The main calibration is applied before the auxiliary one, and both are applied to the
		// results before they are stored. The main calibration must be non-null here.
		calibration.correct(results);
		if (auxCalibration != null)
			auxCalibration.correct(results);
		this.results = results;
		// Every cached sweep is dropped, so the next getSweepData recomputes it from the new
		// results.
		dataSets.clear();
		synchronized(sweepListeners) {
			for (Iterator it = sweepListeners.iterator(); it.hasNext(); ) {
				SweepSourceListener l = (SweepSourceListener)it.next();
				l.refresh();
			}
		}
	}
	/**
	 * Returns null without touching the device if no calibration is set. A null sweep leaves the
	 * stored results as they are.
	 */
	public final MeasurementResults acquire() throws IOException {
		if (calibration == null)
			return null;
		MeasurementResults r = device.getSweep();
		if (r != null)
			setResults(r, true);
		return r;
	}
	/**
	 * Builds a new sorted array each time, so a listener keeping an older array does not see it
	 * change. Callers already hold the manager lock, so the locks are always taken in the order
	 * manager first, then listener list.
	 */
	private void update() {
		namesTemp.clear();
		namesTemp.addAll(sources.keySet());
		Collections.sort(namesTemp);
		names = (String[]) namesTemp.toArray(new String[namesTemp.size()]);
		synchronized (sweepListeners) {
			for (Iterator it = sweepListeners.iterator(); it.hasNext(); ) {
				SweepSourceListener l = (SweepSourceListener)it.next();
				l.namesChanged(names);
			}
		}
		synchronized (namesListeners) {
			for (Iterator it = namesListeners.iterator(); it.hasNext(); ) {
				NamesListener l = (NamesListener)it.next();
				l.namesChanged(names);
			}
		}
	}
	public final boolean hasSweepListeners() { return !sweepListeners.isEmpty(); }
}
