/*
 * Holds shared StAX reader and writer factories, plus helpers that read a numeric attribute or
 * fall back to a default. The input factory is built once with external entity resolution turned
 * off, so every reader created from it shares that setting.
 */
package com.rennelor.vna.math;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamReader;

public final class XmlUtil {

	public static final XMLInputFactory INPUT_FACTORY = createInputFactory();

	public static final XMLOutputFactory OUTPUT_FACTORY = XMLOutputFactory.newInstance();

	private static XMLInputFactory createInputFactory() {
		XMLInputFactory factory = XMLInputFactory.newInstance();
		// External entities are not resolved when reading documents
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		return factory;
	}

	public static double readDoubleAttribute(XMLStreamReader in, String name, double defVal) {
		String val = in.getAttributeValue(null, name);
		// A null namespace matches the attribute by local name only. An absent attribute yields
		// defVal, but text that is present and not numeric throws NumberFormatException instead of
		// falling back; readIntAttribute behaves the same way.
		return val != null ? Double.parseDouble(val) : defVal;
	}

	public static int readIntAttribute(XMLStreamReader in, String name, int defVal) {
		String val = in.getAttributeValue(null, name);
		return val != null ? Integer.parseInt(val) : defVal;
	}
}
