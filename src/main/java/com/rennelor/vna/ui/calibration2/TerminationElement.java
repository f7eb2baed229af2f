/*
 * A circuit list element that chooses the termination: a measured trace, or an ideal open, short
 * or load. The choice in TraceSelectPanel drives both the circuit returned by getCircuit and the
 * picture shown. notifyListChanged refreshes that picture whenever the selection changes or state
 * is read back.
 */
package com.rennelor.vna.ui.calibration2;

import com.rennelor.vna.Transform;
import com.rennelor.vna.data.NamesListener;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public final class TerminationElement extends CircuitComponentPanel implements NamesListener {
	private static final long serialVersionUID = 5392200887721941986L;
	private TraceSelectPanel detailPanel;
	/**
	 * These standards hold no state, so one instance of each is shared by all elements.
	 */
	private static Transform
			openStandard = new OpenStandard(),
			shortStandard = new ShortStandard(),
			loadStandard = new LoadStandard(),
			throughStandard = new ThroughStandard();
	
	public TerminationElement(MatchingCircuitPanel parent, String[] names) {
		super(getCircuitImage(2, 1, false), getCircuitImage(2, 1, true), parent);
		
		disableRemove(false);
		setAllowAddBelow(false);
		disableToggling(false);
		setMovableUp(false);
		setMovableDown(false);
		
		detailPanel = new TraceSelectPanel(this);
		addDetailComponent(detailPanel);
	}

	@Override
	public Transform getCircuit() {
		String s = detailPanel.getTrace();
		if (s.equals("<open>")) return openStandard;
		if (s.equals("<short>")) return shortStandard;
		if (s.equals("<terminated>")) return loadStandard;
		// S11, S22 and any other choice without brackets pass the measured value through
		// unchanged.
		return throughStandard;
	}

	@Override
	public void namesChanged(String[] names) {
	}
	
	@Override
	protected void notifyListChanged() {
		String s = detailPanel.getTrace();
		// Open and short use rows 2 and 3 of image column 2; a trace or a load keeps row 1, the
		// one set in the constructor.
		if (s.equals("<open>")) setImages(getCircuitImage(2, 2, false), getCircuitImage(2, 2, true));
		else if (s.equals("<short>")) setImages(getCircuitImage(2, 3, false), getCircuitImage(2, 3, true));
		else setImages(getCircuitImage(2, 1, false), getCircuitImage(2, 1, true));
		super.notifyListChanged();
	}

	@Override
	public void refresh() {
	}

	public String getSeriesName() {
		String s = detailPanel.getTrace();
		// Standards have no series, so null is returned for any "<...>" choice.
		if (s.startsWith("<")) return null;
		else return s;
	}

	@Override
	public void writeState (XMLStreamWriter writer) throws XMLStreamException
	{
		super.writeState(writer);
		writeAttributeElement(writer, "termination", (String) detailPanel.cboTrace.getSelectedItem());
	}
	
	@Override
	protected void readAttribute(String name, String text)
	{
		if (name.equals("termination")) detailPanel.cboTrace.setSelectedItem(text);
		else super.readAttribute(name, text);
		// Called after every attribute so that the picture follows the restored selection.
		notifyListChanged();
	}
}
