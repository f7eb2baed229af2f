package com.rennelor.vna;

import com.rennelor.vna.math.Complex;

/**
 * Interface for mathematical transformations of points.
 *
 */
public interface Transform {

	Transform IDENTITY = new IdentityTransform();

	Complex apply(double freqHz, Complex original);

}
