package com.rennelor.vna.circuits;

import com.rennelor.vna.RfMath;
import com.rennelor.vna.math.Complex;

/**
 * Transforms a load reflection through a lossy line of given length and characteristic impedance.
 * It uses Zin = Z0(Z cosh γℓ + Z0 sinh γℓ)/(Z sinh γℓ + Z0 cosh γℓ), with the phase constant
 * 2πf/c.
 */
public final class TransmissionLine extends ElementParams {
	public TransmissionLine(double length, double impedance, double attenuation) {
		super(length, impedance, attenuation);
	}
	@Override
	public final Complex apply(double frequency, Complex point) {
		Complex z = RfMath.toImpedance(point, 50.0);
		// theta is −γℓ, so eps works out to 2cosh γℓ and gam to 2sinh γℓ.
		Complex theta = Complex.fromRectangular(attenuation * Math.PI * frequency / 2.99792458E08, frequency * 6.283185307179586 / 2.99792458E08).scale(-length);
		Complex posTheta = Complex.exp(theta);
		Complex negTheta = Complex.exp(theta.negate());
		
		Complex eps = Complex.sum(negTheta, posTheta);
		Complex gam = Complex.difference(negTheta, posTheta);
		Complex numerator, denominator;
		// For an infinite load impedance, the limit Z0·cosh/sinh is used directly.
		if (!z.isFinite()) {
			numerator = eps;
			denominator = gam;
		} else {
			numerator = Complex.sum(Complex.product(z, eps), Complex.scaled(impedance, gam));
			denominator = Complex.sum(Complex.product(z, gam), Complex.scaled(impedance, eps));
		}
		theta = numerator.scale(impedance).divide(denominator);
		return RfMath.toReflection(theta, 50.0);
	}
}
