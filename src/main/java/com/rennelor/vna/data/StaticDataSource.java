package com.rennelor.vna.data;

import com.rennelor.vna.measurement.MeasurementRecord;
import com.rennelor.vna.measurement.MeasurementResults;

import java.util.ArrayList;

/**
 * Data source with one fixed data set. getDataSet ignores both arguments, and setup is uncached
 * with no parents.
 */
public final class StaticDataSource extends DataSource {
    private SweepData dataSet;
    
    public StaticDataSource(SweepData dataSet) {
        this.dataSet = dataSet;
        setup(false);
    }

    public StaticDataSource(ArrayList<MeasurementRecord> records) {
        this.dataSet = toDataSet(records);
        setup(false);
    }
    
    public SweepData getDataSet(MeasurementResults results, TraceManager manager) {
        return dataSet;
    }
}
