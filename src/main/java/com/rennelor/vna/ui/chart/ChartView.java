package com.rennelor.vna.ui.chart;

import com.rennelor.vna.BaseAction;
import com.rennelor.vna.data.DataPoint;
import com.rennelor.vna.data.SweepData;
import com.rennelor.vna.data.SweepSourceListener;
import com.rennelor.vna.data.TraceManager;
import com.rennelor.vna.ui.res.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

/* Base for chart views with a marker side panel and a trace list. */
public abstract class ChartView implements SweepSourceListener, TraceListener, MarkerListener {

	/* marker support */
	protected List<MarkerPanel> markerPanels = new ArrayList<MarkerPanel>();
	/**
	 * Kept in step with markerPanels: setMarkers appends to both in the same order, and the close
	 * listener walks both to unregister.
	 */
	protected List<Marker> markers = new ArrayList<Marker>();
	
	/* trace acquisition support */
	protected SweepData selectedTrace = null; // tells us trace name & data
	/**
	 * Replaced as a whole by refresh() rather than edited, then read by RefreshTask on the event
	 * thread. Holds each SweepData at most once.
	 */
	protected ArrayList<SweepData> traces = new ArrayList<SweepData>(); // list of all visible traces
	protected String selectedName; // name of trace currently selected
	protected TraceManager model; // source of traces and markers
	
	private Component chartComponent;
	private Component tracesPanel;
	JPanel sidePanel;
	private JPanel markerListPanel;
	JPanel mainPanel;
	Window window;
	protected TraceListPanel traceList;
	
	protected BaseAction markerToggle = new MarkerToggleAction(
			this, null,
			Resources.loadIcon("icons16/map-marker-2x.png"),
			"Show and hide markers and trace selection", 0, true, true);

	/**
	 * Names that already have a toolbar in traceList, in the order first added. namesChanged keeps
	 * this equal to the last names it was given.
	 */
	private ArrayList selectedNames = new ArrayList();

	public ChartView(TraceManager model) {
		this.model = model;
	}
	
	/** The given component is the main chart area. */
	protected final void init(Component chartComponent) {
		this.chartComponent = chartComponent;

		// ChartHostPanel lets selectTraceFor find this chart by walking up from any child
		// component.
		mainPanel = new ChartHostPanel(this);
		mainPanel.setLayout(new BorderLayout(0, 0));
		mainPanel.add(chartComponent, BorderLayout.CENTER);
		markerListPanel = new JPanel();
		markerListPanel.setLayout(new GridBagLayout());

		ChartWindowListener windowListener = new ChartWindowListener(this);
		// Once the panel sits in a window, the close listener is attached, so closing it
		// unregisters this chart from the model and markers.
		mainPanel.addHierarchyListener(new HierarchyWindowListener(this, windowListener));
		
		// add traces panel to bottom of markers panel
		traceList = new TraceListPanel();
		traceList.setListener(this);

		JScrollPane scroller = new JScrollPane(traceList);
		scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scroller.setBorder(null);
		scroller.getVerticalScrollBar().setUnitIncrement(10);
		scroller.getVerticalScrollBar().setBlockIncrement(50);
		scroller.getHorizontalScrollBar().setUnitIncrement(10);
		scroller.getHorizontalScrollBar().setBlockIncrement(50);
		
		JPanel tracesPanel = new JPanel();
		tracesPanel.setBorder(MarkerPanel.createBorder(scroller.getBackground()));
		tracesPanel.setLayout(new BoxLayout(tracesPanel, BoxLayout.Y_AXIS));

		JLabel tracesLabel = new JLabel("Traces");
		tracesLabel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		scroller.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		tracesPanel.add(tracesLabel);
		tracesPanel.add(scroller);

		this.tracesPanel = tracesPanel;

		// The side panel starts shown; MarkerToggleAction removes and re-adds it.
		sidePanel = markerListPanel;
		mainPanel.add(sidePanel, BorderLayout.EAST);

		// The owner adds the marker panels with setMarkers; the current names fill the trace list.
		model.addSweepListener(this);
		namesChanged(model.getNames());
	}
	
	/** Repaint the main chart widget. */
	public final void repaintChart() {
		chartComponent.repaint();
	}
	
	/** Add a component to the top area of the chart. */
	public final void addTop(JComponent component) {
		mainPanel.add(component, BorderLayout.PAGE_START);
	}

	/** Set and display the list of markers for this set of charts. */
	public final void setMarkers(List markers) {
		// Each marker panel takes its own row with no vertical weight. After the loop, weighty
		// becomes 1.0 so the traces panel below takes the spare height.
		GridBagConstraints c = new GridBagConstraints(
				0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.BASELINE, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0);
		Iterator it = markers.iterator();
		while (it.hasNext()) {
			MarkerPanel markerPanel = new MarkerPanel((Marker) it.next(), this, 2200, 2700, 5, getInfoSize());
			markerListPanel.add(markerPanel, c);
			c.gridy++;
			markerPanels.add(markerPanel);
			this.markers.add(markerPanel.getMarker());
			markerPanel.getMarker().addListener(this);
		}
		c.weighty = 1.0;
		markerListPanel.add(tracesPanel, c);
	}

	public final Component getMainPanel() {
		return mainPanel;
	}

	/** Collects the visible traces and schedules a chart screen refresh. */
	@Override
	public final void refresh() {
		// Toolbars whose trace the model no longer has are skipped, and a trace shown by two
		// toolbars is kept once.
		Collection traces = traceList.getVisibleTraces();
		ArrayList<SweepData> data = new ArrayList<SweepData>(traces.size() + 1);
		Iterator it = traces.iterator();
		while (it.hasNext()) {
			TraceToolBar toolbar = (TraceToolBar) it.next();
			SweepData trace = model.getSweepData(toolbar.getTraceName());
			if (trace == null || data.contains(trace))
				continue;
			data.add(trace);
		}
		this.traces = data;
		// The new list is assigned before the task is queued, so the task sees it.
		scheduleRefresh();
	}
	
	private void scheduleRefresh() {
		SwingUtilities.invokeLater(new RefreshTask(this));
	}
	
	protected abstract TraceToolBar createTrace(String name);

	/** Tell this chart the set of all traces waiting for updates. */
	@Override
	public final void namesChanged(String[] names) {
		// First pass adds a toolbar for each name not yet known, in the given order; a name
		// repeated in names is added once. names must not be null.
		for (int j = 0; j < names.length; j++) {
			String name = names[j];
			if (selectedNames.contains(name))
				continue;
			selectedNames.add(name);
			traceList.addTrace(createTrace(name));
		}

		// Second pass drops every known name missing from names, from selectedNames and traceList.
		// Removing through the iterator keeps the walk valid. An empty array removes all traces.
		ListIterator revit = selectedNames.listIterator(selectedNames.size());
		while (revit.hasPrevious()) {
			String current = (String) revit.previous();
			boolean found = false;
			for (int j = 0; j < names.length; j++)
				if (names[j].equals(current)) {
					found = true;
					break;
				}
			if (!found) {
				revit.remove();
				traceList.removeTrace(current);
			}
		}
		refresh();
	}

	/** Draw string right-aligned, returns width. */
	protected static int drawRightAligned(Graphics g, String text, int x, int y) {
		FontMetrics metrics = g.getFontMetrics(g.getFont());
		int width = metrics.stringWidth(text);
		// Shifts the baseline by ascent minus half the line height, so y is the vertical centre of
		// the text: height 16 and ascent 12 put the baseline at y + 4.
		g.drawString(text, x - width,
				y - (metrics.getHeight() / 2 - metrics.getAscent()));
		return width;
	}

	/** Return an information string for the given data point. */
	public abstract String formatInfo(DataPoint dp);

	/** Rows (height) and columns (width) of the marker info text. */
	public abstract Dimension getInfoSize();

	/**
	 * Empty when no trace is selected or the selected trace has no point at the marker's
	 * frequency.
	 */
	public final String describeMarker(Marker marker) {
		DataPoint point = (selectedTrace == null) ? null
				: selectedTrace.pointAt(marker.getFrequency());
		if (point == null)
			return "";
		else
			return formatInfo(point);
	}

	/** Repaint when a marker changes. */
	@Override
	public final void onMarkerChanged(Marker marker) {
		// Marker events arrive on whatever thread set the marker, so the repaint is queued to the
		// event thread.
		SwingUtilities.invokeLater(new RepaintTask(this));
	}

	/** Trace currently being displayed changed callback. */
	@Override
	public final void onTraceUpdated(TraceToolBar toolbar) {
		// Only the name is stored; RefreshTask resolves it to data on the event thread.
		selectedName = (toolbar == null) ? null : toolbar.getTraceName();
		scheduleRefresh();
	}

	@Override
	public final void onTraceDeleted(TraceToolBar toolbar) {
		// Only the model is told here; the chart's own lists are not touched.
		model.removeSource(toolbar.getTraceName());
	}

	@Override
	public final void onTracesToggled(boolean visible) {
		// Showing traces needs the visible list rebuilt; hiding only needs a repaint.
		if (visible)
			refresh();
		else
			chartComponent.repaint();
	}

	/** Show the named trace in the chart that contains the given component. */
	public static void selectTraceFor(Component component, String name) {
		// Stops at the nearest ChartHostPanel even if it has no trace of that name. Does nothing
		// when the component is in no chart.
		while (component != null) {
			if (component instanceof ChartHostPanel) {
				ChartHostPanel host = (ChartHostPanel) component;
				TraceToolBar tool = host.chart.traceList.getTrace(name);
				if (tool != null)
					tool.setShown(0, true);
				break;
			}
			component = component.getParent();
		}
	}

}
