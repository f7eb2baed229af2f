/*
 * Abstracts a measurement device: callers configure a sweep range, step and S-parameter channels,
 * fetch sweeps, query the device's identity and close it.
 */
package com.rennelor.vna;

import com.rennelor.vna.measurement.MeasurementResults;
import com.rennelor.vna.measurement.SParameter;

import java.io.IOException;

/**
 * Device driver interface for VNA devices.
 *
 */
public interface VnaDevice extends AutoCloseable {
	
	void configure(boolean useCalibration, int fstart, int fstop, int fstep, SParameter... channels);
	
	MeasurementResults getSweep() throws IOException;
	
	RfMath getInfo();
	
	@Override
	void close();
	
}
