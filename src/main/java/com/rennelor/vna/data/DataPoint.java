/*
 * Immutable sweep point that keeps one measurement in both rectangular and polar form, computing
 * whichever form its constructor was not given.
 */
package com.rennelor.vna.data;

import com.rennelor.vna.RfMath;
import com.rennelor.vna.math.Complex;

public final class DataPoint {

    // measurement frequency in Hz
    public final double frequency;
    
    // signal complex result
    public final Complex complex;
    
    // signal values
    public final double real;
    public final double imag;
    public final double magnitudeDb;
    public final double angleDeg;

    // create result from real and imaginary parts
    
    public DataPoint(double frequency, Complex complex) {
        this.frequency = frequency;
        this.complex = complex;
        this.real = complex.getReal();
        this.imag = complex.getImag();
        this.magnitudeDb = RfMath.toDecibels(complex.abs());
        // getPhase is treated as radians and converted to degrees, so pi/2 gives 90.
        this.angleDeg = complex.getPhase() * (180.0 / Math.PI);
    }
    
    // create result from polar parts
    
    public DataPoint(double frequency, double magnitudeDb, double angleDeg) {
        this.frequency = frequency;
        this.magnitudeDb = magnitudeDb;
        this.angleDeg = angleDeg;
        // Magnitude is 10^(dB/20), so -20 dB gives 0.1 and 0 dB gives 1.
        this.complex = Complex.fromPolar(Math.pow(10.0, magnitudeDb / 20.0), angleDeg * (Math.PI / 180.0));
        this.real = complex.getReal();
        this.imag = complex.getImag();
    }
}
