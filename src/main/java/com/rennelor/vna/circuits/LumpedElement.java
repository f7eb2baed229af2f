package com.rennelor.vna.circuits;

import com.rennelor.vna.RfMath;
import com.rennelor.vna.Transform;
import com.rennelor.vna.math.Complex;

/**
 * Holds the R, L and C values, and provides the series and shunt combining rules that all the
 * lumped transforms use at a 50-ohm reference.
 */
public abstract class LumpedElement implements Transform {
	protected double inductance, capacitance, resistance;
	public final void setValues(double inductance, double capacitance, double resistance) {
		this.inductance = inductance;
		this.capacitance = capacitance;
		this.resistance = resistance;
	}
	/**
	 * Converts the point to impedance, adds the series impedance and converts back. If either
	 * value is infinite, the result is treated as an open, +1.
	 */
	public static Complex combineSeries(Complex point, Complex impedance) {
		Complex tempZ = RfMath.toImpedance(point, 50.0);
		if (tempZ.isFinite() && impedance.isFinite()) {
			tempZ.add(impedance);
			return RfMath.toReflection(tempZ, 50.0);
		} else {
			return Complex.fromRectangular(1, 0);
		}
	}
	public static Complex combineParallel(Complex point, Complex admittance) {
		// Admittance is (1−Γ)/(1+Γ)/50. For Γ = 0 that is 0.02 S, and adding zero admittance gives
		// a normalised 1, so the result is Γ = 0 again.
		Complex tempG = new Complex(1, 0).subtract(point).divide(new Complex(1, 0).add(point)).divide(50.0);
		if (tempG.isFinite() && admittance.isFinite()) {
			tempG.add(admittance);
			point = Complex.scaled(tempG, 50.0);
			return new Complex(1, 0).subtract(point).divide(new Complex(1, 0).add(point));
		} else {
			// An infinite admittance is treated as a short, −1.
			return Complex.fromRectangular(-1, 0);
		}
	}
}
