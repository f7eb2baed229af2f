package com.rennelor.vna.circuits;

import com.rennelor.vna.math.Complex;

/**
 * Adds a stub across the reflection point, modelled as a line section with loss.
 */
public final class TransmissionLineSection extends ElementParams {
	private boolean shunt;
	public TransmissionLineSection(double length, double impedance, double attenuation, boolean shunt) {
		super(length, impedance, attenuation);
		this.shunt = shunt;
	}
	@Override
	public final Complex apply(double frequency, Complex point) {
		Complex theta = Complex.fromRectangular(attenuation * Math.PI * frequency / 2.99792458E08, frequency * 6.283185307179586 / 2.99792458E08).scale(-length);
		Complex posTheta = Complex.exp(theta);
		Complex negTheta = Complex.exp(theta.negate());
		Complex eps = Complex.sum(negTheta, posTheta);
		Complex gam = Complex.difference(negTheta, posTheta);
		// tanh γℓ/Z0 is the input admittance of an open-ended stub, and coth γℓ/Z0 is that of a
		// short-circuited one.
		theta = shunt ? gam.divide(eps) : eps.divide(gam);
		return LumpedElement.combineParallel(point, theta.divide(impedance));
	}
}
