/*
 * Contract for objects that write themselves to a StAX XML writer.
 */
package com.rennelor.vna;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public interface XmlWritable {
	void writeXml(XMLStreamWriter writer) throws XMLStreamException;
}
