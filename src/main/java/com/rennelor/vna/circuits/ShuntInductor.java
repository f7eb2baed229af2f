package com.rennelor.vna.circuits;

import com.rennelor.vna.math.Complex;

/**
 * Places a shunt admittance of jωC plus 1/(R + jωL) across the reflection point.
 */
public final class ShuntInductor extends LumpedElement {
	@Override
	public final Complex apply(double frequency, Complex point) {
		double omega = frequency * 6.283185307179586;
		Complex impedance = new Complex(0, omega * capacitance);
		impedance.add(Complex.fromRectangular(resistance, omega * inductance).reciprocal());
		return combineParallel(point, impedance);
	}
}
