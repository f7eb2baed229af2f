/*
 * A circuit list element for a lumped L, C and R combination. An LcrPanel holds the values, and
 * one LumpedElement receives them whenever the circuit is requested. The saved state stores the
 * raw field text, so restoring it replays that text and then commits it.
 */
package com.rennelor.vna.ui.calibration2;

import com.rennelor.vna.Transform;
import com.rennelor.vna.circuits.LumpedElement;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public final class SeriesLcrElement extends CircuitComponentPanel {
	private static final long serialVersionUID = 3841455358127447427L;
	LcrPanel details;
	LumpedElement circuit;

	public SeriesLcrElement(MatchingCircuitPanel parent, int col, int row, String name, LumpedElement circuit) {
		super(getCircuitImage(col, row, false), getCircuitImage(col, row, true), parent);
		details = new LcrPanel(name, this);
		this.circuit = circuit;
		addDetailComponent(details);
	}

	@Override
	public Transform getCircuit() {
		// Each call pushes the current panel values into the same LumpedElement, so callers always
		// get one instance that is updated in place.
		circuit.setValues(details.getInductance(), details.getCapacitance(), details.getResistance());
		return circuit;
	}
	
	@Override
	public void refresh() {
		details.focusDefaultField();
	}

	@Override
	public void writeState (XMLStreamWriter writer) throws XMLStreamException
	{
		super.writeState(writer);
		writeAttributeElement(writer, "L", details.txtL.getText());
		writeAttributeElement(writer, "C", details.txtC.getText());
		writeAttributeElement(writer, "R", details.txtR.getText());
	}
		
	@Override
	protected void readAttribute(String name, String text)
	{
		if (name.equals("L")) details.txtL.setText(text);
		else if (name.equals("C")) details.txtC.setText(text);
		else if (name.equals("R")) details.txtR.setText(text);
		else super.readAttribute(name, text);
		// Runs after every attribute, including the ones handled by the base class.
		details.commitValues(false);
	}
}
