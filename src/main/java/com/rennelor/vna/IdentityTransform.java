/*
 * Passes each point through unchanged and ignores its frequency.
 */
package com.rennelor.vna;

import com.rennelor.vna.math.Complex;

final class IdentityTransform implements Transform {
	
	@Override
	public final Complex apply(double freqHz, Complex original) {
		return original;
	}
	
}
