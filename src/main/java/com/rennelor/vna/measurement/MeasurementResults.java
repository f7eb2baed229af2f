/*
 * Collects the S-parameter records of one sweep under two views: a list per parameter in arrival
 * order, and a frequency-sorted TreeMap of FrequencyBin objects keyed by exact frequency.
 * addRecord fills both views, and Smoother reads byFrequency along with the name, timestamp and
 * instrument fields.
 */
package com.rennelor.vna.measurement;

import com.rennelor.vna.data.SweepFile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TreeMap;

public final class MeasurementResults {
	public String name;
	public Calendar timestamp;
	public ArrayList<MeasurementRecord> s11Records;
	public ArrayList<MeasurementRecord> s12Records;
	public ArrayList<MeasurementRecord> s21Records;
	public ArrayList<MeasurementRecord> s22Records;
	public TreeMap<Double, FrequencyBin> byFrequency;
	public SweepFile instrument;

	{
		this.s11Records = new ArrayList();
		this.s12Records = new ArrayList();
		this.s21Records = new ArrayList();
		this.s22Records = new ArrayList();
		this.byFrequency = new TreeMap();
	}

	public MeasurementResults() {
		// Without a timestamp argument, the current time is used.
		this.timestamp = Calendar.getInstance();

	}

	public MeasurementResults(String name, Calendar timestamp) {
		super();
		this.name = name;
		this.timestamp = timestamp;
	}

	/**
	 * Returns the live list, so adding to it directly skips byFrequency.
	 */
	public final ArrayList<MeasurementRecord> recordsFor(SParameter sparam) {
		switch (sparam) {
		case S11:
			return this.s11Records;
		case S21:
			return this.s21Records;
		case S12:
			return this.s12Records;
		case S22:
			return this.s22Records;
		}
		return null;
	}

	public final boolean addRecord(MeasurementRecord record) {
		// A second record with the same frequency and parameter replaces the bin slot, while both
		// records stay in the list.
		FrequencyBin bin = this.byFrequency.get(record.frequency);
		if (bin == null) {
			bin = new FrequencyBin(record.frequency);
			this.byFrequency.put(record.frequency, bin);
		}
		switch (record.sParameter) {
		case S11:
			bin.s11 = record;
			this.s11Records.add(record);
			break;
		case S21:
			bin.s21 = record;
			this.s21Records.add(record);
			break;
		case S12:
			bin.s12 = record;
			this.s12Records.add(record);
			break;
		case S22:
			bin.s22 = record;
			this.s22Records.add(record);
			break;
		default:
			return false;
		}
		return true;
	}

	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("MeasurementResults: ").append(this.name).append("\n");
		// Records print interleaved by index, with one record from each non-exhausted list per
		// round.
		int maxSize = Math.max(this.s11Records.size(), Math.max(this.s12Records.size(), Math.max(this.s21Records.size(), this.s22Records.size())));
		for (int i = 0; i < maxSize; ++i) {
			if (i < this.s11Records.size()) sb.append(this.s11Records.get(i)).append("\n");
			if (i < this.s12Records.size()) sb.append(this.s12Records.get(i)).append("\n");
			if (i < this.s21Records.size()) sb.append(this.s21Records.get(i)).append("\n");
			if (i < this.s22Records.size()) sb.append(this.s22Records.get(i)).append("\n");
		}
		return sb.toString();
	}
}
