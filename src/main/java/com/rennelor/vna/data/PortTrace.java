package com.rennelor.vna.data;

import com.rennelor.vna.measurement.MeasurementRecord;
import com.rennelor.vna.measurement.MeasurementResults;
import com.rennelor.vna.measurement.SParameter;

import java.util.ArrayList;

/**
 * Trace taken directly from the measured records for one S-parameter, with no parent traces.
 */
public final class PortTrace extends DataSource {
	private SParameter parameter;
	public PortTrace(SParameter parameter) {
		super.setup(true, new String[0]);
		this.parameter = parameter;
	}
	@Override
	public final SweepData getDataSet(MeasurementResults results, TraceManager manager) {
		// The conversion to sweep data is done by the inherited toDataSet.
		ArrayList<MeasurementRecord> data = results.recordsFor(parameter);
		return toDataSet(data);
	}
}
