package com.rennelor.vna;

import com.rennelor.vna.math.Complex;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Collection of common radio-frequency algebraic functions. An instance identifies a device by
 * its model, version and serial number.
 *
 */
public class RfMath {

	public final String model;
	public final String version;
	public final String serial;
	
	public RfMath(String model, String version, String serial) {
		this.model = model;
		this.version = version;
		this.serial = serial;
	}
	
	/**
	 * Read an XmlWritable from the current position of an XML stream.  The current
	 * element must have a "class" attribute giving the fully qualified class name and
	 * the class must have a constructor with the signature (XMLStreamReader).
	 */
	public static XmlWritable readElement(XMLStreamReader reader) throws XMLStreamException {
		
		String className = reader.getAttributeValue(null, "class");
		// Try to load the given class
		try {
			Class<?> cls = Class.forName(className, false, RfMath.class.getClassLoader());
			if (!XmlWritable.class.isAssignableFrom(cls)) {
				throw new XMLStreamException("Class " + className + " is not an XmlWritable");
			}
			Constructor<?> ctor = cls.getConstructor(XMLStreamReader.class);
			return (XmlWritable) ctor.newInstance(reader);
		} catch (InvocationTargetException ex) {
			if (ex.getTargetException() instanceof XMLStreamException) {
				throw (XMLStreamException) ex.getTargetException();
			} else {
				throw new XMLStreamException(ex.getTargetException());
			}
		} catch (IllegalAccessException | InstantiationException | NoSuchMethodException | ClassNotFoundException ex) {
			throw new XMLStreamException(ex);
		}
	}
	
	/**
	 * Convert amplitude to dB
	 */
	public static double toDecibels(double l) {
		return 20 * Math.log10(l);
	}
	
	public static double clampDouble(double value, double lower, double upper) {
		return value < lower? lower : value > upper? upper : value;
	}
	
	public static int clampInt(int value, int lower, int upper) {
		return value < lower? lower : value > upper? upper : value;
	}
	
	// The reference impedance is fixed at 50 ohms; z0 is not used.
	public static Complex toImpedance(Complex gamma, double z0) {
		Complex numerator = new Complex(1,0).add(gamma);
		Complex denominator = new Complex(1,0).subtract(gamma);
		return Complex.quotient(numerator, denominator).scale(50.0);
	}
	
	// The reference impedance is fixed at 50 ohms; z0 is not used.
	public static Complex toReflection(Complex impedance, double z0) {
		Complex normalized = Complex.divided(impedance, 50.0);
		return (new Complex(-1,0)).add(normalized).divide((new Complex(1,0)).add(normalized));
	}
}
