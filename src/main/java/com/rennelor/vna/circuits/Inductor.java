package com.rennelor.vna.circuits;

import com.rennelor.vna.math.Complex;

/**
 * Places an inductive branch, with capacitance as a parallel susceptance, in series with the
 * reflection point.
 */
public final class Inductor extends LumpedElement {
	@Override
	public final Complex apply(double frequency, Complex point) {
		double omega = frequency * 6.283185307179586;
		Complex impedance = new Complex(resistance, omega * inductance);
		impedance.reciprocal().addImag(omega * capacitance);
		// If the computed impedance is not finite, the point passes through unchanged instead of
		// being combined.
		if (impedance.isFinite())
			return LumpedElement.combineSeries(point, impedance.reciprocal());
		return point;
	}
}
