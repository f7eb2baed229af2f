/*
 * Passes the measured reflection through unchanged, for a termination taken from a trace.
 */
package com.rennelor.vna.ui.calibration2;

import com.rennelor.vna.Transform;
import com.rennelor.vna.math.Complex;

final class ThroughStandard implements Transform {

	@Override
	public Complex apply(double freq, Complex S) {
		return S;
	}
}
