package com.rennelor.vna.data;

import com.rennelor.vna.measurement.MeasurementRecord;
import com.rennelor.vna.measurement.MeasurementResults;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for sweep data sources. It holds the labels given to setup and a list of entry strings.
 */
public abstract class DataSource {
    private boolean cached;
    
    private ArrayList entries = new ArrayList();
    private String[] labels;
    
    public abstract SweepData getDataSet(MeasurementResults results, TraceManager manager);
    
    //
    // sweep data conversion
    //
    
    protected static SweepData toDataSet(ArrayList<MeasurementRecord> records) {
        // Record order is kept. An empty list gives a SweepData with no points.
        int n = records.size();
        DataPoint[] points = new DataPoint[n];
        MeasurementRecord rec;
        for (int i = 0 ; i < n ; i++) {
            rec = records.get(i);
            points[i] = new DataPoint(rec.frequency, rec.gamma);
        }
        return new SweepData(points);
    }
    
    //
    // initialize data source
    //
    
    protected final void setup(boolean cached, String... labels) {
        this.cached = cached;
        // When no labels are passed, this is an empty array, not null.
        this.labels = labels;
    }
    
    //
    // data series names
    //
    
    public final String[] getLabels() {
        return labels;
    }
    
    //
    // entries
    //
    
    public final void clear() {
        entries.clear();
    }
    public final void add(String entry) {
        entries.add(entry);
    }
    public final List getEntries() {
        // Returns the live list rather than a copy, so changes through it affect this source.
        return entries;
    }
}
