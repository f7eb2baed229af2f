/*
 * Groups the S11, S21, S12 and S22 records that share one frequency.
 */
package com.rennelor.vna.measurement;

public final class FrequencyBin {
    public final double frequency;
    public MeasurementRecord s11, s12, s21, s22;

    public FrequencyBin(double frequency) {
	super();
	this.frequency = frequency;
    }
}
