package com.rennelor.vna.data;

import com.rennelor.vna.measurement.MeasurementRecord;
import com.rennelor.vna.measurement.MeasurementResults;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for sweep data sources. It holds the parent names given to setup and a list of its
 * children's names.
 */
public abstract class DataSource {
    private boolean cached;
    
    private ArrayList children = new ArrayList();
    private String[] parents;
    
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
    
    protected final void setup(boolean cached, String... parents) {
        this.cached = cached;
        // When no parents are passed, this is an empty array, not null.
        this.parents = parents;
    }
    
    //
    // data series names
    //
    
    public final String[] getParents() {
        return parents;
    }
    
    //
    // children
    //
    
    public final void clearChildren() {
        children.clear();
    }
    public final void addChild(String child) {
        children.add(child);
    }
    public final List getChildren() {
        // Returns the live list rather than a copy, so changes through it affect this source.
        return children;
    }
}
