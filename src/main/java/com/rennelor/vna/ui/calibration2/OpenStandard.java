/*
 * Models an ideal open with a reflection of 1 at every frequency, ignoring the measured value.
 */
package com.rennelor.vna.ui.calibration2;

import com.rennelor.vna.Transform;
import com.rennelor.vna.math.Complex;

final class OpenStandard implements Transform {

	@Override
	public Complex apply(double freq, Complex S) {
		return new Complex(1.0, 0.0);
	}
}
