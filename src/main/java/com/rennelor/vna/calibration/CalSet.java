/*
 * Holds the six complex error terms for one output port, filled by
 * TwoPortCalibrationRecord.computeErrorTerms and read by its correct method; the owner
 * back-reference supplies only the frequency that toString prints.
 */
package com.rennelor.vna.calibration;

import com.rennelor.vna.math.Complex;

public final class CalSet
{
  public Complex directivity;
  public Complex reflectionTracking;
  public Complex sourceMatch;
  public Complex loadMatch;
  public Complex transmissionTracking;
  public Complex crosstalk;
  private TwoPortCalibrationRecord owner;
  
  protected CalSet(TwoPortCalibrationRecord owner) {
    this.owner = owner;
  }
  
  /**
   * Every term must be set first or toPolarString is called on null; once computed,
   * reflectionTracking prints as its stored reciprocal.
   */
  public final String toString()
  {
    return "TwoPortCalibrationRecord.CalSet: frequency=" + this.owner.frequency + ", Ed=" + this.directivity.toPolarString() + ", Er=" + this.reflectionTracking.toPolarString() + ", Es=" + this.sourceMatch.toPolarString() + ", El=" + this.loadMatch.toPolarString() + ", Et=" + this.transmissionTracking.toPolarString() + ", Ex=" + this.crosstalk.toPolarString();
  }
}
