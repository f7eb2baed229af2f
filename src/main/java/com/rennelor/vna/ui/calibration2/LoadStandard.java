/*
 * Models an ideal matched load whose reflection is zero at every frequency, whatever S is passed
 * in.
 */
package com.rennelor.vna.ui.calibration2;

import com.rennelor.vna.Transform;
import com.rennelor.vna.math.Complex;

final class LoadStandard implements Transform {

	@Override
	public Complex apply(double freq, Complex S) {
		return new Complex(0.0, 0.0);
	}
}
