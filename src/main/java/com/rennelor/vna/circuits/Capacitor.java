/*
 * Puts a series R-L-C impedance in front of a reflection point, using a 50-ohm reference.
 */
package com.rennelor.vna.circuits;

import com.rennelor.vna.math.Complex;

public final class Capacitor extends LumpedElement {
	@Override
	public final Complex apply(double frequency, Complex point) {
		// Angular frequency ω = 2πf. The reactance is ωL − 1/(ωC).
		double omega = frequency * 6.283185307179586;
		Complex impedance = new Complex(resistance, omega * inductance - 1 / (omega * capacitance));
		return LumpedElement.combineSeries(point, impedance);
	}
}
