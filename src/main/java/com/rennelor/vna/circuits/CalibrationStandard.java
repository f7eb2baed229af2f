/*
 * Turns measurements of a known calibration standard into one correction factor per frequency,
 * then multiplies later points by the factor for their frequency.
 */
package com.rennelor.vna.circuits;

import com.rennelor.vna.Transform;
import com.rennelor.vna.calibration.StandardType;
import com.rennelor.vna.math.Complex;
import com.rennelor.vna.measurement.MeasurementRecord;
import com.rennelor.vna.measurement.SParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class CalibrationStandard implements Transform {
	private HashMap factors;
	private SParameter port;
	private boolean transmission;
	private StandardType standard;
	public CalibrationStandard(StandardType standard, ArrayList results) {
		configure(standard, results);
	}
	/**
	 * Rejects an empty list and LOAD. A transmission parameter (input port differs from output)
	 * must be THRU, and a reflection one must not be. Only the first record's parameter is
	 * checked.
	 */
	private void configure(StandardType standard, ArrayList results) {
		int count = results.size();
		if (count == 0 || standard == StandardType.LOAD)
			throw new IllegalArgumentException();
		SParameter first = ((MeasurementRecord) results.get(0)).sParameter;
		boolean transmission = (first.input != first.output);
		if ((transmission && standard != StandardType.THRU) || (!transmission && standard == StandardType.THRU))
			throw new IllegalArgumentException();
		this.standard = standard;
		factors = new HashMap(2 * count);
		port = first;
		this.transmission = transmission;
		for (Iterator it = results.iterator(); it.hasNext(); ) {
			MeasurementRecord record = (MeasurementRecord) it.next();
			// The ideal value is -1 for SHORT and +1 otherwise. A SHORT measured as -0.9 gives a
			// factor of -1/-0.9 ≈ 1.11, which maps that reading back to -1.
			Complex g = Complex.fromRectangular((standard == StandardType.SHORT ? -1 : 1), 0);
			factors.put(record.frequency, g.divide(record.gamma));
		}
	}
	@Override
	public final Complex apply(double frequency, Complex point) {
		Complex factor = (Complex) factors.get(frequency);
		return point.multiply(factor);
	}
	public final StandardType getStandard() { return standard; }
}
