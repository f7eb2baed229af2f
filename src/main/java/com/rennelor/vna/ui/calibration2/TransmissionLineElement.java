/*
 * Circuit element panel for a transmission line, either in series or as a shunt stub with an open
 * or shorted end, edited through a LineLengthPanel. The constructor picks the circuit model from
 * the line type and seeds it from the panel's values. getCircuit copies the current length,
 * impedance and loss into that same model on each call, so edits reach the chain at the next
 * recalculation. State is saved as the panel's raw texts and unit choice and restored attribute by
 * attribute on load.
 */
package com.rennelor.vna.ui.calibration2;

import com.rennelor.vna.Transform;
import com.rennelor.vna.circuits.ElementParams;
import com.rennelor.vna.circuits.TransmissionLine;
import com.rennelor.vna.circuits.TransmissionLineSection;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public final class TransmissionLineElement extends CircuitComponentPanel {
	private static final long serialVersionUID = 3841455358127447427L;
	TransmissionLineType type;
	ElementParams circuit;
	LineLengthPanel details;
	
	public TransmissionLineElement(MatchingCircuitPanel cp, int orientation, int type, TransmissionLineType tType) {
		super(getCircuitImage(orientation, 4, false), getCircuitImage(orientation, 4, true), cp);
		this.type = tType;
		details = new LineLengthPanel(tType == TransmissionLineType.SERIES, this);
		addDetailComponent(details);
		// SERIES gets a TransmissionLine; both stub types get a TransmissionLineSection whose last
		// flag is true only for SHUNT_OPEN.
		if (tType == TransmissionLineType.SERIES)
			this.circuit = new TransmissionLine(details.getLengthMetres(), details.getLastZ0(), details.getLastTanD());
		else
			this.circuit = new TransmissionLineSection(details.getLengthMetres(), details.getLastZ0(), details.getLastTanD(), tType == TransmissionLineType.SHUNT_OPEN);
	}

	@Override
	public final Transform getCircuit() {
		circuit.setLength(details.getLengthMetres());
		circuit.setImpedance(details.getLastZ0());
		circuit.setAttenuation(details.getLastTanD());
		return circuit;
	}

	@Override
	public final void refresh() {
		details.focusLength();
	}

	@Override
	public final void writeState(XMLStreamWriter xml) throws XMLStreamException {
		super.writeState(xml);
		// Raw field texts are stored, so loading restores exactly what was typed, including the
		// Freq and Vp helper fields.
		writeAttributeElement(xml, "Z0", details.txtZ0.getText());
		writeAttributeElement(xml, "TanD", details.txtTanD.getText());
		writeAttributeElement(xml, "Length", details.txtLength.getText());
		writeAttributeElement(xml, "Freq", details.txtFreq.getText());
		writeAttributeElement(xml, "Vp", details.txtVp.getText());
		writeAttributeElement(xml, "LengthUnit", (String) details.cboLengthUnit.getSelectedItem());
	}

	@Override
	protected final void readAttribute(String key, String value) {
		if (key.equals("Z0"))
			details.txtZ0.setText(value);
		else if (key.equals("TanD"))
			details.txtTanD.setText(value);
		else if (key.equals("Length"))
			details.txtLength.setText(value);
		else if (key.equals("Freq"))
			details.txtFreq.setText(value);
		else if (key.equals("Vp"))
			details.txtVp.setText(value);
		
		// Separate from the chain above: LengthUnit sets the combo box, and every other key,
		// including the line fields, is also passed to the base class.
		if (key.equals("LengthUnit"))
			details.cboLengthUnit.setSelectedItem(value);
		else super.readAttribute(key, value);
		// Recomputes the panel after each attribute, since keys arrive one at a time.
		details.update(false);
	}

}
