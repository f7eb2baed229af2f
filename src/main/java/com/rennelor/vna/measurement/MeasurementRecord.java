/*
 * Holds one S-parameter reading as power in decibels and phase in degrees. It can be built from a
 * packed little-endian binary record, from an XML record element, or from a complex value, and
 * toComplex turns it back into a complex value. compareTo orders records by frequency, then by
 * S-parameter.
 */
package com.rennelor.vna.measurement;

import com.rennelor.vna.RfMath;
import com.rennelor.vna.math.Complex;
import com.rennelor.vna.math.XmlUtil;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public final class MeasurementRecord implements Comparable {

	public double[] rawPhases = new double[4], rawPowers = new double[4];
	public Complex gamma = new Complex();
	public double frequency, power, phase;
	public SParameter sParameter;
	public String name;
	public int phaseInfo;

	public MeasurementRecord() {
	}

	public MeasurementRecord(InputStream is) {
		try {
			try {
				int b = readByte(is);
				// The low four bits index SParameter.values() in declaration order, so 1 gives
				// S21; values 4 to 15 raise ArrayIndexOutOfBoundsException, which is rewrapped
				// below as an IOException.
				this.sParameter = SParameter.values()[b & 15];
				this.phaseInfo = readByte(is);
				// Frequency is an unsigned 16-bit MHz count: bytes 0x10 0x27 give 10000, so 1e10
				// Hz, or 1e9 Hz once the 0.1 MHz flag divides it by ten.
				this.frequency = readShort(is, false) * 1e6;
				if ((b & 16) != 0) // 16 tells that frequency is in 0.1 MHz
					this.frequency /= 10;
				// Power and phase are signed hundredths: bytes 0x18 0xFC read as -1000, giving
				// -10.0.
				this.power = readShort(is, true) / 100.0;
				this.phase = readShort(is, true) / 100.0;
				if ((b & 32) != 0) {// raw phases and powers available
					// Raw values are unsigned and scaled by 900/32768, so 32768 maps to 900.0.
					this.rawPhases[0] = readShort(is, false) * (900.0 / 32768.0);
					this.rawPhases[1] = readShort(is, false) * (900.0 / 32768.0);
					this.rawPhases[2] = readShort(is, false) * (900.0 / 32768.0);
					this.rawPhases[3] = readShort(is, false) * (900.0 / 32768.0);
					this.rawPowers[0] = readShort(is, false) * (900.0 / 32768.0);
					this.rawPowers[1] = readShort(is, false) * (900.0 / 32768.0);
					this.rawPowers[2] = readShort(is, false) * (900.0 / 32768.0);
					this.rawPowers[3] = readShort(is, false) * (900.0 / 32768.0);
				}
			}
			catch (ArrayIndexOutOfBoundsException ex) {
				throw new IOException(ex);
			}
		}
		catch (IOException ex) {
			// the constructor declares no checked exception, so the IOException is thrown unchecked
			throw MeasurementRecord.<RuntimeException>sneakyThrow(ex);
		}
	}

	public MeasurementRecord(double frequency, Complex g, SParameter sparam) {
		this.frequency = frequency;
		this.sParameter = sparam;
		// Phase goes from radians to degrees and magnitude to decibels, matching the units the
		// other constructors store.
		this.phase = g.getPhase() * (180.0 / Math.PI);
		this.power = RfMath.toDecibels(g.abs());
	}

	public MeasurementRecord(XMLStreamReader stream) throws XMLStreamException {
		// Name, frequency, input, power and phase are read as plain attributes; phase info and the
		// raw values are read with 0 passed as the fallback.
		stream.require(XMLStreamConstants.START_ELEMENT, null, "record");
		this.name = stream.getAttributeValue(null, "name");
		this.frequency = Double.valueOf(stream.getAttributeValue(null, "frequency")).doubleValue();
		this.sParameter = SParameter.valueOf(stream.getAttributeValue(null, "input"));
		this.power = Double.valueOf(stream.getAttributeValue(null, "power")).doubleValue();
		this.phase = Double.valueOf(stream.getAttributeValue(null, "phase")).doubleValue();
		this.phaseInfo = XmlUtil.readIntAttribute(stream, "phi", 0);
		this.rawPhases[0] = XmlUtil.readDoubleAttribute(stream, "ph0", 0);
		this.rawPhases[1] = XmlUtil.readDoubleAttribute(stream, "ph1", 0);
		this.rawPhases[2] = XmlUtil.readDoubleAttribute(stream, "ph2", 0);
		this.rawPhases[3] = XmlUtil.readDoubleAttribute(stream, "ph3", 0);
		this.rawPowers[0] = XmlUtil.readDoubleAttribute(stream, "pwr0", 0);
		this.rawPowers[1] = XmlUtil.readDoubleAttribute(stream, "pwr1", 0);
		this.rawPowers[2] = XmlUtil.readDoubleAttribute(stream, "pwr2", 0);
		this.rawPowers[3] = XmlUtil.readDoubleAttribute(stream, "pwr3", 0);
		// The next tag must be the closing record tag, so a record with child elements is
		// rejected; the reader is left on that end tag.
		stream.nextTag();
		stream.require(XMLStreamConstants.END_ELEMENT, null, "record");
	}

	/**
	 * Converts decibels to linear amplitude: 0 dB gives 1.0 and -20 dB gives 0.1.
	 */
	public final double getMagnitude() { return Math.pow(10.0, this.power / 20.0); }
	public final double getPhaseRadians() { return this.phase  / 180.0 * Math.PI; }
	public final Complex toComplex() { return Complex.fromPolar(this.getMagnitude(), this.getPhaseRadians()); }

	private static int readByte(InputStream is) throws IOException {
		int b = is.read();
		if (b < 0)
			throw new IOException("Unexpected end of stream");
		return b;
	}

	private static int readShort(InputStream is, boolean signed) throws IOException {
		int b_low = is.read();
		int b_high = is.read();
		if (b_low < 0 || b_high < 0)
			throw new IOException("Unexpected end of stream");
		// Assembles a little-endian value; signed reads sign-extend bit 15, so 0xFF 0xFF gives -1
		// signed and 65535 unsigned.
		int result = b_low | (b_high << 8);
		if (signed && (result & 32768) != 0) // 2^15
			result |= 0xFFFF0000;
		return result;
	}

	/**
	 * T is inferred as RuntimeException at the call and the cast is erased, so the checked
	 * exception escapes unchanged; the return type only lets callers write throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	public final String toString() {
		return new StringBuilder().append("MeasurementRecord: frequency=").append(this.frequency).append(", power=").append(this.power).append(", phase=").append(this.phase).append(", input=").append(this.sParameter).append(", rawPhase={").append(this.rawPhases[0]).append(",").append(this.rawPhases[1]).append(",").append(this.rawPhases[2]).append(",").append(this.rawPhases[3]).append("}, rawPower={").append(this.rawPowers[0]).append(",").append(this.rawPowers[1]).append(",").append(this.rawPowers[2]).append(",").append(this.rawPowers[3]).append("}, phaseInfo=").append(this.phaseInfo).append(", gamma=").append(this.gamma.toPolarString()).toString();
	}

	@Override
	public final int compareTo(Object that) {
		// Ties in frequency fall back to ordinal order S11, S21, S12, S22; an argument that is not
		// a MeasurementRecord fails this cast.
		MeasurementRecord other = (MeasurementRecord) that;
		if (this.frequency > other.frequency)
			return 1;
		if (this.frequency < other.frequency)
			return -1;
		if (this.sParameter.ordinal() > other.sParameter.ordinal())
			return 1;
		if (this.sParameter.ordinal() < other.sParameter.ordinal())
			return -1;
		return 0;
	}
}
