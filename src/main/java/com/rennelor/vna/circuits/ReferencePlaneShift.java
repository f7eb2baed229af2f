package com.rennelor.vna.circuits;

import com.rennelor.vna.Transform;
import com.rennelor.vna.XmlWritable;
import com.rennelor.vna.math.Complex;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Rotates and scales a value for a reference plane moved by a distance, with free-space
 * propagation and a gain in dB. The XML constructor and writeXml read and write the same three
 * attributes.
 */
public class ReferencePlaneShift implements Transform, XmlWritable {
	private boolean thruCircuit;
	private double distance;
	private double gain;
	private double linearGain;
	public ReferencePlaneShift(double distance, double gain, boolean thruCircuit) {
		this.distance = distance;
		setGain(gain);
		setThruCircuit(thruCircuit);
	}
	@Override
	public final Complex apply(double frequency, Complex value) {
		// Phase is 2πdf/c, with d in metres. At d = 0.1 and f = 1.5e9 this is π, and it doubles to
		// 2π for a reflection, because the wave travels the distance twice.
		double phase = 6.283185307179586 * distance * frequency / 2.99792458E08;
		if (!thruCircuit)
			phase *= 2;
		return value.multiply(Complex.fromPolar(linearGain, phase));
	}
	public final double getDistance() { return distance; }
	public final double getGain() { return gain; }
	private void setGain(double value) {
		gain = value;
		// dB to linear factor: amplitude for thru circuits, power otherwise
		linearGain = (value == 0) ? 1 : (thruCircuit ? Math.pow(10, gain / 20) : Math.pow(10, gain / 10));
	}
	private void setThruCircuit(boolean value) {
		thruCircuit = value;
		// linearGain depends on the flag, so it is recomputed whenever the flag changes.
		setGain(gain);
	}
	public ReferencePlaneShift(XMLStreamReader reader) throws XMLStreamException {
		reader.nextTag();
		reader.require(XMLStreamConstants.START_ELEMENT, null, "referenceplaneshift");
		// The flag is set before the gain so the linear factor uses the right formula. A missing
		// thruCircuit attribute parses as false, and a missing number makes parseDouble throw.
		setThruCircuit(Boolean.parseBoolean(reader.getAttributeValue(null, "thruCircuit")));
		distance = Double.parseDouble(reader.getAttributeValue(null, "distance"));
		setGain(Double.parseDouble(reader.getAttributeValue(null, "gain")));
		reader.nextTag();
		reader.require(XMLStreamConstants.END_ELEMENT, null, "referenceplaneshift");
	}
	@Override
	public final void writeXml(XMLStreamWriter writer) throws XMLStreamException {
		writer.writeStartElement("referenceplaneshift");
		writer.writeAttribute("thruCircuit", Boolean.toString(thruCircuit));
		writer.writeAttribute("distance", Double.toString(distance));
		writer.writeAttribute("gain", Double.toString(gain));
		writer.writeEndElement();
	}
}
