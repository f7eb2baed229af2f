/*
 * Smooths sweeps by keeping recent MeasurementResults in a ring buffer and, at each point of a
 * fixed frequency grid, averaging each S-parameter across the stored sweeps that hold it.
 * Averaging works in the complex plane and drops the values farthest from the mean until at most
 * maxRecords remain.
 */
package com.rennelor.vna.measurement;

import com.rennelor.vna.math.Complex;

import java.util.ArrayList;
import java.util.BitSet;

public final class Smoother {

	private int historySize = 5;
	private int maxRecords = 3;
	private double startFrequency = 2.2e9;
	private double stopFrequency = 2.7e9;
	private double frequencyStep = 5e6;

	private MeasurementResults[] history = new MeasurementResults[historySize];
	/**
	 * This is the slot the next sweep overwrites; it wraps to 0, so the oldest sweep is replaced.
	 */
	private int nextEntry;

	public Smoother (int historySize_, int maxRecords_, double startFrequency_, double stopFrequency_, double frequencyStep_) {

	}

	private MeasurementRecord averageRecords(ArrayList<MeasurementRecord> records) {

		int size = records.size();
		Complex[] values = new Complex[size];
		for (int i=0; i<size; ++i)

			values[i] = records.get(i).toComplex();
		int numRecords = Math.min(size, maxRecords);

		Complex avg = new Complex();
		int length = values.length;
		if (numRecords > length || numRecords <= 0)
			throw new IllegalArgumentException();

		for (int i=0; i<length; ++i)
			avg.add(values[i]);

		// avg holds the sum of the kept values and n their count, so avg/n is their mean.
		int n =length;

		BitSet isDeleted = new BitSet(length);
		// Each pass drops the value farthest from the current mean: with five values and
		// maxRecords 3, two are removed and three are averaged.
		while (n > numRecords) {//skip outliers
			Complex b = Complex.divided(avg, n);
			// Starting below any possible distance guarantees that a kept value is chosen.
			double maxDistance = -1.;
			int farthest = 0;
			for (int i=0; i<length; ++i) {
				if (isDeleted.get(i)) continue;
				double distance = Complex.difference(b, values[i]).abs();
				if (distance > maxDistance) {
					maxDistance = distance;
					farthest = i;
				}
			}
			avg.subtract(values[farthest]);
			isDeleted.set(farthest);
			--n;
		}

		Complex c= avg.divide(n);
		// The records in one call share a parameter and a bin frequency, so the first record
		// supplies both.
		MeasurementRecord mr = records.get(0);
		return new MeasurementRecord(mr.frequency, c, mr.sParameter);
	}

	private void addAveragedParams(MeasurementResults output, ArrayList<FrequencyBin> bin) {
		int size = bin.size();
		if (size == 0) return;

		ArrayList<MeasurementRecord> selected = new ArrayList<MeasurementRecord>(size);

		for (SParameter sp : SParameter.values()) {
			selected.clear();
			for (FrequencyBin b: bin) {
				MeasurementRecord r = null;
				switch (sp) {
				case S11:
					r = b.s11;
					break;
				case S21:
					r = b.s21;
					break;
				case S12:
					r = b.s12;
					break;
				case S22:
					r = b.s22;
					break;
				}
				if (r == null)
					continue;
				else
					selected.add(r);
			}
			if (!selected.isEmpty())
				output.addRecord(this.averageRecords(selected));
		}
	}

	public final MeasurementResults smooth(MeasurementResults input) {
		// A history of one means no smoothing, so the input is returned unchanged.
		if (this.historySize == 1)
			return input;

		this.history[this.nextEntry] = input;
		++this.nextEntry;
		if (this.nextEntry >= this.historySize)
			this.nextEntry = 0;

		MeasurementResults output = new MeasurementResults(input.name, input.timestamp);
		ArrayList<FrequencyBin> bin = new ArrayList<FrequencyBin>(this.historySize);

		// By default this walks from 2.2 GHz to 2.7 GHz in 5 MHz steps, looking up each point by
		// exact key in every stored sweep.
		for (double f = this.startFrequency; f <= this.stopFrequency; f += this.frequencyStep) {
			bin.clear();
			for (int i=0; i<this.historySize; ++i) {
				MeasurementResults s = this.history[i];
				if (s == null) continue;
				FrequencyBin fb = s.byFrequency.get(f);
				if (fb != null)
					bin.add(fb);
			}

			this.addAveragedParams(output, bin);
		}
		output.timestamp = input.timestamp;
		output.name = input.name;
		output.instrument = input.instrument;
		return output;
	}
}
