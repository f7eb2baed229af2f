package com.rennelor.vna.ui.chart;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;

/**
 * Vertical list of trace tool bars, keyed by trace name so a name appears at most once; all select
 * buttons share one group, so only one can be on at a time.
 */
public final class TraceListPanel extends JPanel implements Scrollable {

	private static final long serialVersionUID = 6648367971505997520L;

	/**
	 * Holds the traces in the panel
	 */
	private HashMap traces = new HashMap();

	/**
	 * Contains the selectables traces as a grouped button group
	 */
	private ButtonGroup selectedGroup = new ButtonGroup();
	
	/**
	 * The current "marker" trace
	 */
	private TraceToolBar markerTrace;

	/**
	 * A listener to respond to trace list events
	 */
	private TraceListener listener;
	
	public TraceListPanel() {
		
		// Stacks the trace bars top to bottom, one per row.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		setOpaque(true);
	}
	
	/**
	 * Detaches a trace from the list.
	 * This method does not call {@code revalidate}.
	 * @param trace the trace to remove
	 */
	private void detachTrace(TraceToolBar trace) {
		
		// remove from display
		remove(trace);
		
		// detach from parent
		trace.detachFromList();
		
		// remove button from groups
		selectedGroup.remove(trace.getSelectButton());	
	}

	/**
	 * Adds a trace to the panel, possibly replacing an existing trace with the same name.
	 * @param trace the trace to be added
	 */
	public final void addTrace(TraceToolBar trace){
		
		boolean replaceMarker = false; // replacing marker trace ?
		
		// overwriting a trace?
		TraceToolBar old = (TraceToolBar) traces.put(trace.getTraceName(), trace);
		// put returns the bar previously stored under this name, so adding a name twice replaces
		// the old bar instead of listing it twice.
		if (old != null) {
			
			// the marker trace being replacing?
			replaceMarker = (old == markerTrace);
			
			// detach the replaced trace
			detachTrace(old);
		}
		
		// add this trace to list display
		add(trace);
		
		// add this trace to list internals
		trace.attachToList(this);
		// Joining the group makes this select button exclusive with every other listed trace.
		selectedGroup.add(trace.getSelectButton());
		
		// if marker trace was replaced or there is no marker trace,
		// select the new trace (so we have a marker trace)
		if (replaceMarker || markerTrace == null) {
			trace.clickSelect();
		}

		revalidate();
	}

	/**
	 * Removes the corresponding trace from this chart
	 * @param name the name of the trace to be removed
	 */
	public final void removeTrace(String name) {
		
		boolean removeMarker = false; // removing marker trace?
		TraceToolBar removed = (TraceToolBar) traces.remove(name);
		// An unknown name removes nothing, but the panel is still revalidated and repainted.
		if (removed != null) {
			
			// the marker trace being removed?
			removeMarker = (removed == markerTrace);
			
			// detach from panel
			detachTrace(removed);
		}
		
		// Layout is refreshed before a replacement marker trace is picked.
		revalidate();
		if (removeMarker) {
			// any traces left?
			if (!traces.isEmpty()) {
				// select the next trace
				TraceToolBar next = (TraceToolBar) this.traces.values().iterator().next();
				next.clickSelect();
			}
			else {
				// no traces left; clear marker trace
				setMarkerTrace(null);
			}
		}
		
		repaint();
	}
	
	/**
	 * Returns the panel used for the requested trace
	 * @param name the name of the trace to find
	 * @return the panel displaying the requested trace,
	 * or {@code null} if not found
	 */
	public final TraceToolBar getTrace(String name) {
		return (TraceToolBar) traces.get(name);
	}

	protected final void notifyTraceChanged(TraceToolBar trace) {
		if (listener != null) {
			listener.onTraceDeleted(trace);
		}
	}

	protected final void setMarkerTrace(TraceToolBar trace) {
		
		this.markerTrace = trace;
		
		if (listener != null) {
			listener.onTraceUpdated(trace);
		}
	}

	protected final void notifyVisibility(TraceToolBar trace, boolean primary, boolean secondary) {
		if (listener != null) {
			listener.onTracesToggled(primary);
		}
	}

	
	public final void setListener(TraceListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Builds a new list each call, so later changes to the panel do not alter it; its order
	 * follows the map and is unspecified.
	 */
	public final Collection getVisibleTraces() {
		
		// collect the traces shown on channel 0
		ArrayList list = new ArrayList(traces.size());
		for (Iterator it = traces.values().iterator(); it.hasNext();) {
			TraceToolBar trace = (TraceToolBar) it.next();
			if (trace.isShown(0)) {
				list.add(trace);
			}
		}
		
		return list;
	}
	
	/**************
	 * Scrollable *
	 **************/
	
	@Override
	public final Dimension getPreferredScrollableViewportSize() {
		
		// add the width of the scroll bar to the max trace width
		Dimension size = getPreferredSize();
		// Widens the request by the vertical scroll bar only when hosted in a viewport, so the bar
		// does not cover the widest trace; this assumes the viewport sits in a JScrollPane.
		if (getParent() instanceof JViewport) {
			JScrollPane pane = (JScrollPane) getParent().getParent();
			size.width += pane.getVerticalScrollBar().getPreferredSize().width;
		}
		return size;
	}
	
	@Override
	public final int getScrollableUnitIncrement(Rectangle visRect, int orientation, int direction) {
		// Scrolls 10 pixels per unit step and 50 per block, whatever the direction.
		return 10;
	}
	
	@Override
	public final int getScrollableBlockIncrement(Rectangle visRect, int orientation, int direction) {
		return 50;
	}
	
	@Override
	public final boolean getScrollableTracksViewportWidth() {
		// Width follows the viewport, so there is never horizontal scrolling; height does not, so
		// the list scrolls vertically once the bars overflow.
		return true;
	}
	
	@Override
	public final boolean getScrollableTracksViewportHeight() {
		return false;
	}
}
