/*
 * Kinds of transmission-line element: series line, shorted shunt stub, open shunt stub.
 */
package com.rennelor.vna.ui.calibration2;

public enum TransmissionLineType {
	SERIES, SHUNT_SHORT, SHUNT_OPEN
}
