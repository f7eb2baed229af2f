package com.rennelor.vna.circuits;

import com.rennelor.vna.Transform;

/**
 * Holds length, line impedance and attenuation for the transmission-line transforms. The setters
 * change the values in place, and the next apply uses them.
 */
public abstract class ElementParams implements Transform {
	protected double length, attenuation, impedance;
	public ElementParams(double length, double impedance, double attenuation) {
		this.length = length;
		this.impedance = impedance;
		this.attenuation = attenuation;
	}
	public final void setLength(double length) { this.length = length; }
	public final void setAttenuation(double attenuation) { this.attenuation = attenuation; }
	public final void setImpedance(double impedance) { this.impedance = impedance; }
}
