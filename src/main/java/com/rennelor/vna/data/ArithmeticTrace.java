package com.rennelor.vna.data;

import com.rennelor.vna.math.Complex;
import com.rennelor.vna.measurement.MeasurementResults;

/**
 * Combines two named traces point by point into a new trace. Both traces are registered as
 * parents, so removing either one also removes this trace.
 */
public final class ArithmeticTrace extends DataSource {
	private String firstName, secondName;
	private int operation;
	public ArithmeticTrace(String first, String second, int op) {
		super.setup(false, first, second);
		firstName = first;
		secondName = second;
		operation = op;
	}
	@Override
	public final SweepData getDataSet(MeasurementResults results, TraceManager manager) {
		SweepData first = manager.getSweepData(firstName);
		SweepData second = manager.getSweepData(secondName);
		// Point count and frequencies come from the first trace. The second trace must have at
		// least as many points, matched by index.
		DataPoint[] points = new DataPoint[first.points.length];
		for (int i = 0; i < points.length; i++) {
			Complex result = null;
			// 0 adds, 1 subtracts, 2 multiplies and 3 divides. Any other code leaves the result
			// null.
			switch (operation) {
			case 0: result = Complex.sum(first.points[i].complex, second.points[i].complex); break;
			case 1: result = Complex.difference(first.points[i].complex, second.points[i].complex); break;
			case 2: result = Complex.product(first.points[i].complex, second.points[i].complex); break;
			case 3: result = Complex.quotient(first.points[i].complex, second.points[i].complex); break;
			}
			points[i] = new DataPoint(first.points[i].frequency, result);
		}
		return new SweepData(points);
	}
}
