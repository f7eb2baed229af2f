/*
 * Names the four standards that getStandard and the owner's circuit lookup select by.
 */
package com.rennelor.vna.calibration;

public enum StandardType
{
  OPEN,  SHORT,  LOAD,  THRU;
}
