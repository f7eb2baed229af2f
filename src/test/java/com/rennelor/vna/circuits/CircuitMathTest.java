/*
 * Checks each circuit element's apply, which maps a reflection coefficient at a frequency to a new
 * one, against impedances worked out by hand. Each case starts from a matched load with gamma 0
 * and compares against the gamma of the expected impedance on 50 Ω. A last test checks that a
 * chain applies its elements in list order.
 */
package com.rennelor.vna.circuits;

import static org.junit.jupiter.api.Assertions.*;

import com.rennelor.vna.RfMath;
import com.rennelor.vna.math.Complex;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Circuit elements against values computed by hand, on a 50 ohm reference. */
class CircuitMathTest {

	/**
	 * W is the angular frequency, 2π × 1 GHz ≈ 6.283e9 rad/s.
	 */
	private static final double F = 1e9, W = 2 * Math.PI * F;

	/**
	 * Reflection coefficient of z on 50 Ω: (z - 50) / (z + 50).
	 */
	private static Complex gamma(Complex z) {
		return Complex.quotient(Complex.difference(z, new Complex(50, 0)), Complex.sum(z, new Complex(50, 0)));
	}

	private static void assertClose(Complex expected, Complex actual) {
		assertEquals(expected.getReal(), actual.getReal(), 1e-9, actual.toString());
		assertEquals(expected.getImag(), actual.getImag(), 1e-9, actual.toString());
	}

	@Test
	void lumpedSeriesAndShuntElements() {
		LumpedElement l = new Inductor();
		// setValues takes inductance, capacitance and resistance in that order; 10 nH in series
		// adds j62.83 Ω to the 50 Ω load.
		l.setValues(10e-9, 0, 0);
		assertClose(gamma(new Complex(50, W * 10e-9)), l.apply(F, new Complex()));

		LumpedElement r = new Inductor();
		// Only the 25 Ω resistance is set, so the series element gives 50 + 25 = 75 Ω.
		r.setValues(0, 0, 25);
		assertClose(gamma(new Complex(75, 0)), r.apply(F, new Complex()));

		LumpedElement c = new Capacitor();
		c.setValues(0, 2e-12, 0);
		// 2 pF in series adds -1/(ωC) ≈ -79.58 Ω.
		assertClose(gamma(new Complex(50, -1 / (W * 2e-12))), c.apply(F, new Complex()));

		LumpedElement shuntC = new ShuntCapacitor();
		shuntC.setValues(0, 1e-12, 0);
		// A shunt element adds admittance: 0.02 S plus jωC ≈ j0.00628 S for 1 pF.
		Complex y = new Complex(0.02, W * 1e-12);
		assertClose(gamma(y.copy().reciprocal()), shuntC.apply(F, new Complex()));

		LumpedElement shuntL = new ShuntInductor();
		shuntL.setValues(5e-9, 0, 0);
		// 5 nH in shunt adds 1/(jωL) ≈ -j0.0318 S.
		Complex yl = Complex.sum(new Complex(0.02, 0), new Complex(0, W * 5e-9).reciprocal());
		assertClose(gamma(yl.reciprocal()), shuntL.apply(F, new Complex()));
	}

	@Test
	void transmissionLineAndStubs() {
		double quarter = 299792458.0 / F / 4;
		// a quarter-wave 50 ohm line turns 100 ohm into 25 ohm
		TransmissionLine line = new TransmissionLine(quarter, 50, 0);
		// The quarter-wave result is Z0² / ZL = 2500 / 100 = 25 Ω.
		assertClose(gamma(new Complex(25, 0)), line.apply(F, gamma(new Complex(100, 0))));
		// an eighth-wave stub across 50 ohm: open adds +j/50 S, shorted -j/50 S
		TransmissionLineSection open = new TransmissionLineSection(quarter / 2, 50, 0, true);
		// Stub admittance is ±jY0 tan(βl); an eighth wave has tan 45° = 1, giving ±j0.02 S.
		assertClose(gamma(new Complex(0.02, 0.02).reciprocal()), open.apply(F, new Complex()));
		TransmissionLineSection shorted = new TransmissionLineSection(quarter / 2, 50, 0, false);
		assertClose(gamma(new Complex(0.02, -0.02).reciprocal()), shorted.apply(F, new Complex()));
	}

	@Test
	void chainAppliesItsElementsInListOrder() {
		LumpedElement l = new Inductor();
		l.setValues(10e-9, 0, 0);
		LumpedElement c = new ShuntCapacitor();
		c.setValues(0, 1e-12, 0);
		CircuitChain chain = new CircuitChain();
		chain.setElements(List.of(l, c));
		assertClose(c.apply(F, l.apply(F, new Complex())), chain.apply(F, new Complex()));
		// Reversing the order gives a different real part, so order matters.
		assertNotEquals(l.apply(F, c.apply(F, new Complex())).getReal(), chain.apply(F, new Complex()).getReal(), 1e-6);
		// An empty chain leaves the matched load at 50 Ω.
		assertEquals(50.0, RfMath.toImpedance(new CircuitChain().apply(F, new Complex()), 50).getReal(), 1e-12);
	}
}
