package com.rennelor.vna.circuits;

import com.rennelor.vna.Transform;
import com.rennelor.vna.data.DataPoint;
import com.rennelor.vna.data.DataSource;
import com.rennelor.vna.data.SweepData;
import com.rennelor.vna.data.TraceManager;
import com.rennelor.vna.math.Complex;
import com.rennelor.vna.measurement.MeasurementRecord;
import com.rennelor.vna.measurement.MeasurementResults;

import java.util.ArrayList;

/**
 * Produces a trace by applying one transform at every frequency. With no trace name, it starts
 * each point from a default Complex at the S11 record frequencies. With a name, it reads that
 * trace from the manager, which is also registered as its only parent, and transforms each point.
 */
public final class CircuitTrace extends DataSource {
	private String traceName;
	private Transform element;
	public CircuitTrace(String traceName, Transform t) {
		// A null name registers no parents, so the trace depends only on the raw results.
		if (traceName == null)
			super.setup(false, new String[0]);
		else
			super.setup(false, traceName);
		this.traceName = traceName;
		element = t;
	}
	@Override
	public final SweepData getDataSet(MeasurementResults results, TraceManager manager) {
		if (traceName == null) {
			ArrayList records = results.s11Records;
			DataPoint[] data = new DataPoint[records.size()];
			for (int i = 0; i < data.length; i++) {
				Complex point = new Complex();
				double frequency = ((MeasurementRecord) records.get(i)).frequency;
				point = element.apply(frequency, point);
				data[i] = new DataPoint(frequency, point);
			}
			return new SweepData(data);
		} else {
			SweepData source = manager.getSweepData(traceName);
			DataPoint[] data = new DataPoint[source.points.length];
			for (int i = 0; i < data.length; i++) {
				// The transform works on a copy, so the parent's cached sweep stays untouched even
				// if the transform changes its argument in place.
				Complex point = source.points[i].complex.copy();
				double frequency = source.points[i].frequency;
				point = element.apply(frequency, point);
				data[i] = new DataPoint(frequency, point);
			}
			return new SweepData(data);
		}
	}
}
