/*
 * Swing panel that edits a matching circuit as a vertical list of element panels and publishes the
 * resulting trace to the trace manager under the name "circuit". The list is kept in the order
 * generator, inserted elements, termination, vertical glue, and saving, loading, recalculation and
 * button setup all index on that order. Add actions and element buttons call back into the insert,
 * remove and move methods. Each of these re-runs refreshElements, which sets the move buttons and
 * then has updateCircuit rebuild the transform chain. The ignoreUpdates flag holds off
 * recalculation while the list is rebuilt, and every recalculation marks the circuit unsaved.
 */
package com.rennelor.vna.ui.calibration2;

import com.rennelor.vna.Transform;
import com.rennelor.vna.VNA;
import com.rennelor.vna.circuits.Capacitor;
import com.rennelor.vna.circuits.CircuitChain;
import com.rennelor.vna.circuits.CircuitTrace;
import com.rennelor.vna.circuits.Inductor;
import com.rennelor.vna.circuits.ShuntCapacitor;
import com.rennelor.vna.circuits.ShuntInductor;
import com.rennelor.vna.data.NamesListener;
import com.rennelor.vna.data.TraceManager;
import com.rennelor.vna.ui.res.Resources;
import com.rennelor.vna.math.XmlUtil;
import com.sun.xml.txw2.output.IndentingXMLStreamWriter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public final class MatchingCircuitPanel extends JPanel implements NamesListener {
	private static final long serialVersionUID = 7537487045706600463L;

	/**
	 * The same object is passed to each new CircuitTrace, and updateCircuit replaces its elements
	 * in place.
	 */
	private CircuitChain circuit = new CircuitChain();
	private CircuitTrace seriesData;
	/**
	 * Load-series name the current trace was built from; a different selection in the termination
	 * triggers a new trace.
	 */
	private String baseSeriesName;
	String seriesName;

	private JToolBar toolBar;
	private JScrollPane scrList;
	private JPanel pnlList;
	
	/**
	 * Termination panel last built by createElement("Load"); it supplies the base series name and
	 * receives name-list changes.
	 */
	private TerminationElement load;
	TraceManager dataProvider;
	/**
	 * Set by every recalculation, reset after save, load and clear, and checked before actions
	 * that would discard the circuit.
	 */
	boolean unsavedChanges;
	
	private boolean ignoreUpdates; // Suppresses circuit recalculation while the element list is rebuilt
	
	/**
	 * Window currently holding the panel, kept up to date by ParentWindowTracker.
	 */
	Window parent;
	
	public MatchingCircuitPanel(TraceManager dataProvider) {
		super();
		setLayout(new BorderLayout());
		this.dataProvider = dataProvider;
		
		ignoreUpdates = true;

		/* Element Chain Panel */
		pnlList = new JPanel();
		pnlList.setLayout(new BoxLayout(pnlList, BoxLayout.Y_AXIS));
		scrList = new JScrollPane(pnlList);
		add(scrList, BorderLayout.CENTER);

		/* Toolbar Panel */
		toolBar = new JToolBar();
		toolBar.setFloatable(false);

		OpenCircuitAction actLoadCircuit = new OpenCircuitAction(this, null,
				Resources.loadIcon("icons16/load-2x.png"), "Open circuit file... (Alt+O)", KeyEvent.VK_O);
		SaveCircuitAction actSaveCircuit = new SaveCircuitAction(this, null,
				Resources.loadIcon("icons16/save-2x.png"), "Save circuit to file... (Alt+S)", KeyEvent.VK_S);
		EditComponentAction actClearCircuit = new EditComponentAction(this, null,
				Resources.loadIcon("icons16/trash-2x.png"), "Clear circuit", 0);

		toolBar.add(new JButton(actLoadCircuit));
		toolBar.add(new JButton(actSaveCircuit));
		toolBar.addSeparator();

		toolBar.add(new JButton(actClearCircuit));

		add(toolBar, BorderLayout.NORTH);
		
		// Adds generator, load and glue directly with add, so no refresh runs until the list is
		// complete.
		addDefaultElements();
		
		scrList.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scrList.getVerticalScrollBar().setUnitIncrement(16);
		// Example: a natural size of 200×100 becomes 300×300.
		Dimension d = getPreferredSize(); d.height *= 3; d.width += d.width/2;
		setPreferredSize(d);

		CircuitWindowListener l = new CircuitWindowListener(this);
		// The tracker moves the window listener to whichever window comes to hold the panel.
		addHierarchyListener(new ParentWindowTracker(this, l));
		
		// Enabled only once the load element exists, since updateCircuit reads it.
		ignoreUpdates = false;
		refreshElements();
		
		// The recalculation above marked the circuit unsaved, so the flag is cleared for a freshly
		// built panel.
		unsavedChanges = false;
	}
	
	/**
	 * Called when the host window opens; CircuitWindowListener removes the names subscription
	 * again on close.
	 */
	public final void attach() {
		dataProvider.addNamesListener(this);
		ignoreUpdates = false;
		refreshElements();
	}
	
	private void addDefaultElements() {
		pnlList.add(createElement("VNA"));
		pnlList.add(createElement("Load"));
		pnlList.add(Box.createVerticalGlue());
	}
	
	void saveCircuit(File file) throws IOException, XMLStreamException {
		try (Writer writer = new FileWriter(file)) {
			XMLStreamWriter xml = new IndentingXMLStreamWriter(XmlUtil.OUTPUT_FACTORY.createXMLStreamWriter(writer));
			xml.writeStartDocument();
			xml.writeStartElement("matching-circuit");
			xml.writeAttribute("version", "1.0");
			
			Component[] components = pnlList.getComponents();
			// Stops before the final component, the glue, so generator, elements and load are
			// written; each records its type so createElement can rebuild it.
			for (int i = 0, l = components.length - 1; i < l; i++) {
				CircuitComponentPanel cc = (CircuitComponentPanel) components[i];
				xml.writeStartElement("circuit-element");
				xml.writeAttribute("type", cc.type);
				cc.writeState(xml);
				xml.writeEndElement();
			}
			
			xml.writeEndElement();
			xml.writeEndDocument();
			// Closing the stream writer does not close the underlying FileWriter; the try closes it.
			xml.close();
		}
		
		// Reached only if writing finished without an exception.
		unsavedChanges = false;
	}
	
	void loadCircuit(File file) throws IOException, XMLStreamException {
		// Setup
		ignoreUpdates = true;
		pnlList.removeAll();

		try (Reader reader = new FileReader(file)) {
			XMLStreamReader xml = XmlUtil.INPUT_FACTORY.createXMLStreamReader(reader);
			xml.nextTag(); // Move to root tag
			xml.require(XMLStreamReader.START_ELEMENT, null, "matching-circuit");

			int i = 0;
			while (xml.nextTag() == XMLStreamConstants.START_ELEMENT) {
				xml.require(XMLStreamReader.START_ELEMENT, null, "circuit-element");
				String type = xml.getAttributeValue(null, "type");
				CircuitComponentPanel e = (type == null) ? null : createElement(type);
				// An unknown or missing type fails the load like any other format error.
				if (e == null)
					throw new XMLStreamException("Unknown circuit element: " + type, xml.getLocation());
				e.readState(xml);
				insertElement(i++, e);
				// readState must leave the reader on this element's end tag; the loop then ends at
				// the root's end tag.
				xml.require(XMLStreamReader.END_ELEMENT, null, "circuit-element");
			}
			xml.close();
		}
		
		// Glue goes back last, where saving, updating and button setup expect it; the final
		// refreshElements recomputes the move buttons set during the rebuild.
		pnlList.add(Box.createVerticalGlue());

		// Reestablish everything
		revalidate();
		repaint();
		ignoreUpdates = false;
		refreshElements();
		
		unsavedChanges = false;
	}

	/**
	 * Asks for confirmation only when there are unsaved changes; on yes, resets the list to
	 * generator and load and recalculates.
	 */
	void clearCircuit(Component dialogParent) {
		boolean proceed = true;
		if (unsavedChanges) {
			int request = JOptionPane.showConfirmDialog(dialogParent,
					"Deleting all circuit elements. Unsaved changes will be lost. Are you sure?",
					"RenneLor VNA", JOptionPane.YES_NO_OPTION);
			if (request != JOptionPane.YES_OPTION) proceed = false;
		}
		if (proceed) {
			ignoreUpdates = true;
			pnlList.removeAll();
			addDefaultElements();
			revalidate();
			repaint();
			ignoreUpdates = false;
			refreshElements();
			
			unsavedChanges = false;
		}
	}
	
	/**
	 * Identity search of the list; returns -1 when the component is not in it.
	 */
	private int indexOf(Component c) {
		Component[] components = pnlList.getComponents();
		for (int i = 0; i < components.length; i++)
			if (components[i] == c) return i;
		return -1;
	}
	
	/**
	 * Null-safe equality: two nulls are equal, a single null is not.
	 */
	private static boolean equalStrings(String s1, String s2) {
		if (s1 == null && s2 == null) return true;
		else if (s1 == null || s2 == null) return false;
		else return s1.equals(s2);
	}

	public final void updateCircuit() {
		if (ignoreUpdates) return;

		List<Transform> elements = new ArrayList<Transform>();
		Component[] components = pnlList.getComponents();
		// Walks from the component before the glue down to index 1, skipping the generator, so
		// transforms are listed load side first. Example: [VNA, L, C, Load, glue] gives i = 3, 2,
		// 1, adding Load, C and L when each is switched on.
		for (int i = components.length - 2; i > 0; i--) {
			CircuitComponentPanel cc = (CircuitComponentPanel) components[i];
			if (cc.isOn()) elements.add(cc.getCircuit());
		}
		this.circuit.setElements(elements);

		if (seriesName != null && dataProvider.getSource(seriesName) == null)
			this.seriesData = null; // Circuit series deleted by user
		
		String newName = load.getSeriesName();

		// A new trace is built when none exists or the termination now names a different base
		// series; otherwise only the chain's elements change.
		if (seriesData == null || !equalStrings(newName, baseSeriesName)) {
			// Series created
			String oldName = seriesName;
			// The published name is fixed; the old source is removed only when its name differs
			// from it.
			seriesName = "circuit";
			if (!equalStrings(oldName, seriesName))
				dataProvider.removeSource(oldName);
			baseSeriesName = newName;
			seriesData = new CircuitTrace(baseSeriesName, circuit);
			dataProvider.addSource(seriesName, seriesData);
		}

		VNA.getInstance().requestRefresh();
		unsavedChanges = true;
	}

	public final String getSeriesName() {
		return seriesName;
	}

	/**
	 * Sets the move buttons of the elements between generator and load from l, the count of
	 * components before the glue. Example: l = 3 turns both moves off for the single element; l =
	 * 5 makes index 1 move down only, index 3 up only and index 2 both ways. Generator and load
	 * are never touched.
	 */
	private void refreshElements() {
		// Make buttons work for elements
		Component[] components = pnlList.getComponents();
		int l = components.length - 1;
		if (l == 3) {
			CircuitComponentPanel e = (CircuitComponentPanel) components[1];
			e.setMovableDown(false);
			e.setMovableUp(false);
		} else if (l > 3) {
			CircuitComponentPanel first = (CircuitComponentPanel) components[1];
			first.setMovableDown(true);
			first.setMovableUp(false);
			int lastIndex = l - 2;
			CircuitComponentPanel last = (CircuitComponentPanel) components[lastIndex];
			last.setMovableDown(false);
			last.setMovableUp(true);
			for (int i = 2; i < lastIndex; i++) {
				CircuitComponentPanel c = (CircuitComponentPanel) components[i];
				c.setMovableDown(true);
				c.setMovableUp(true);
			}
		}
		validate();
		updateCircuit();
	}

	/* Move element up and down */
	public final void moveElementUp(CircuitComponentPanel e) {
		int index = indexOf(e);
		// Removes the element and re-adds it one slot earlier; refreshElements then resets the
		// flags and recalculates.
		if (index > 0) {
			pnlList.remove(e);
			pnlList.add(e, index - 1);
			refreshElements();
		}
	}

	public final void moveElementDown(CircuitComponentPanel e) {
		int index = indexOf(e);
		if (index < pnlList.getComponentCount() - 1) {
			pnlList.remove(e);
			pnlList.add(e, index + 1);
			refreshElements();
		}
	}
	
	public final void showAddMenu(CircuitComponentPanel e) {
		// The new element goes directly below the clicked one.
		int index = 1 + indexOf(e);
		JPopupMenu pop = new JPopupMenu("Add circuit element");
		pop.setLayout(new GridLayout(0, 2));
		// Each icon pair matches the orientation and kind numbers passed to that element's
		// constructor in createElement.
		pop.add(new JMenuItem(new SeriesLAction(this, "Series Inductor", CircuitComponentPanel.getCircuitIcon(0, 2), null, 0, index)));
		pop.add(new JMenuItem(new ShuntLAction(this, "Shunt Inductor", CircuitComponentPanel.getCircuitIcon(1, 2), null, 0, index)));
		pop.add(new JMenuItem(new SeriesCAction(this, "Series Capacitor", CircuitComponentPanel.getCircuitIcon(0, 1), null, 0, index)));
		pop.add(new JMenuItem(new ShuntCAction(this, "Shunt Capacitor", CircuitComponentPanel.getCircuitIcon(1, 1), null, 0, index)));
		pop.add(new JMenuItem(new AddSeriesResistorAction(this, "Series Resistor", CircuitComponentPanel.getCircuitIcon(0, 3), null, 0, index)));
		pop.add(new JMenuItem(new AddShuntResistorAction(this, "Shunt Resistor", CircuitComponentPanel.getCircuitIcon(1, 3), null, 0, index)));
		pop.add(new JMenuItem(new AddSeriesTLineAction(this, "Series Transmission Line", CircuitComponentPanel.getCircuitIcon(0, 4), null, 0, true, false, index)));
		pop.add(new JMenuItem(new AddShuntTLineOpenAction(this, "<html>Transmission line stub<br>with open end</html>", CircuitComponentPanel.getCircuitIcon(2, 4), null, 0, true, false, index)));
		// The empty box fills the left cell of the fifth grid row, placing the shorted-stub item
		// in the right column.
		pop.add(Box.createHorizontalBox());
		pop.add(new JMenuItem(new AddShuntTLineShortAction(this, "<html>Transmission line stub<br>with shorted end</html>", CircuitComponentPanel.getCircuitIcon(1, 4), null, 0, true, false, index)));
		Point p = getMousePosition();
		pop.show(this, p.x, p.y);
	}

	/**
	 * The type is stored in the element. saveCircuit writes it and loadCircuit passes it
	 * back here.
	 */
	CircuitComponentPanel createElement(String type) {
		CircuitComponentPanel e = null;
		// Unknown types return null, which loadCircuit turns into a format error.
		switch (type) {
			case "Load":
				// Also replaces the load reference used by updateCircuit and namesChanged.
				e = load = new TerminationElement(this, dataProvider.getNames());
				break;
			case "VNA":
				e = new GeneratorPanel(this);
				break;

			case "SeriesL":
				e = new SeriesLcrElement(this, 0, 2, "L", new Inductor());
				break;

			case "SeriesC":
				e = new SeriesLcrElement(this, 0, 1, "C", new Capacitor());
				break;

			case "SeriesR":
				e = new SeriesLcrElement(this, 0, 3, "R", new Inductor());
				break;

			case "ShuntL":
				e = new SeriesLcrElement(this, 1, 2, "L", new ShuntInductor());
				break;

			case "ShuntC":
				e = new SeriesLcrElement(this, 1, 1, "C", new ShuntCapacitor());
				break;

			case "ShuntR":
				e = new SeriesLcrElement(this, 1, 3, "R", new ShuntInductor());
				break;

			case "SeriesTLine":
				e = new TransmissionLineElement(this, 0, 4, TransmissionLineType.SERIES);
				break;
				
			case "ShuntTLineShort":
				e = new TransmissionLineElement(this, 1, 4, TransmissionLineType.SHUNT_SHORT);
				break;
				
			case "ShuntTLineOpen":
				e = new TransmissionLineElement(this, 2, 4, TransmissionLineType.SHUNT_OPEN);
				break;
				

			default: return null;
		}
		
		e.type = type;
		return e;
	}
	
	/**
	 * Adds at the given list position and recalculates, then calls the element's refresh once it
	 * is in the list.
	 */
	void insertElement(int index, CircuitComponentPanel e) {
		pnlList.add(e, index);
		refreshElements();
		e.refresh();
	}

	public final void removeElement(CircuitComponentPanel e) {
		pnlList.remove(e);
		refreshElements();
	}
	
	@Override
	public final void namesChanged(String[] currentNames) {
		// Only the termination element shows series names.
		load.namesChanged(currentNames);
	}
}
