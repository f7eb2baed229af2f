/*
 * Groups the measurement records taken for one output port, where null means the standard was not
 * measured; TwoPortCalibrationRecord reads six of these fields to compute error terms and writes
 * the same six to XML.
 */
package com.rennelor.vna.calibration;

import com.rennelor.vna.measurement.MeasurementRecord;

public final class PortStandards
{
  public MeasurementRecord openStandard;
  public boolean openPresent;
  public MeasurementRecord shortStandard;
  public boolean shortPresent;
  public MeasurementRecord loadStandard;
  public boolean loadPresent;
  public MeasurementRecord thruWhileLoadStandard;
  public MeasurementRecord thruWhileOpenStandard;
  public MeasurementRecord thruWhileShortStandard;
  public MeasurementRecord reflectWhileLoadStandard;
  public MeasurementRecord thruStandard;
  public MeasurementRecord thruReflectStandard;
  private TwoPortCalibrationRecord owner;
  
  protected PortStandards(TwoPortCalibrationRecord owner) {
    this.owner = owner;
  }
}
