package com.rennelor.vna.circuits;

import com.rennelor.vna.math.Complex;

/**
 * Places a series R-L-C branch as a shunt across the reflection point.
 */
public final class ShuntCapacitor extends LumpedElement {
	@Override
	public final Complex apply(double frequency, Complex point) {
		// With zero capacitance the branch is open and the point passes through unchanged. This
		// also avoids the 1/(ωC) division.
		if (capacitance == 0)
			return point;
		double omega = frequency * 6.283185307179586;
		Complex impedance = new Complex(resistance, omega * inductance - 1 / (omega * capacitance));
		return LumpedElement.combineParallel(point, impedance.reciprocal());
	}
}
