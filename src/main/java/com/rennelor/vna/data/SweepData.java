package com.rennelor.vna.data;

/**
 * Wraps a sweep's points and records their frequency and value bounds, so a point can be found by
 * frequency on an evenly spaced sweep.
 */
public final class SweepData {
	public final DataPoint[] points;
	public String name;
	private double minFreq, maxFreq, freqStep;
	private double minReal, maxReal, minImag, maxImag;
	public SweepData(DataPoint[] data) {
		points = data;
		// Sentinel bounds. With no points they stay as they are, and pointAt returns null.
		double minF = 1E24, maxF = -1E24;
		double minR = 1E24, maxR = -1E24;
		double minI = 1E24, maxI = -1E24;
		for (int i = 0, n = points.length; i < n; i++) {
			DataPoint p = points[i];
			if (p.frequency < minF) minF = p.frequency;
			if (p.frequency > maxF) maxF = p.frequency;
			if (p.real < minR) minR = p.real;
			if (p.real > maxR) maxR = p.real;
			if (p.imag < minI) minI = p.imag;
			if (p.imag > maxI) maxI = p.imag;
		}
		minFreq = minF;
		maxFreq = maxF;
		freqStep = (maxF - minF) / (points.length - 1);
		minReal = minR;
		maxReal = maxR;
		minImag = minI;
		maxImag = maxI;
	}
	public final DataPoint pointAt(double frequency) {
		// The index is rounded from the step. With a minimum of 1e6 and a step of 1e6, a query of
		// 3.4e6 gives round(2.4) = 2. A single point needs an exact match, so the step is not
		// used.
		int i = (points.length > 1) ? (int) Math.round((frequency - minFreq) / freqStep)
				: (frequency == minFreq ? 0 : -1);
		return (i >= 0 && i < points.length) ? points[i] : null;
	}
}
