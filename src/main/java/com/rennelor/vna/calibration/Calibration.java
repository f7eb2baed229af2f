/*
 * Declares how a calibration corrects measurement results and reports which S-parameters it
 * changes.
 */
package com.rennelor.vna.calibration;

import com.rennelor.vna.measurement.MeasurementResults;
import com.rennelor.vna.measurement.SParameter;

public interface Calibration
{
	/**
	 * The implementations shown overwrite the given records' gamma values in place.
	 */
	public void correct( MeasurementResults d );
	public SParameter[] getTerminations();
}
