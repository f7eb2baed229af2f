package com.rennelor.vna.ui.chart;

import com.rennelor.vna.ui.res.Resources;

import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Vertical toolbar beside the plot that pans and zooms one AxisZoom and disables any button whose
 * move the axis cannot make.
 */
public final class AxisControlPanel extends JPanel {

	private static final long serialVersionUID = -7685876024949216120L;
	
	private JToolBar toolBar;

	private JButton btnUp;
	private JButton btnZoomIn;
	private JButton btnZoomOut;
	private JButton btnDown;

	AxisZoom axis;
	TraceChart chart;

	/**
	 * Private constructor for UI initialization
	 * @param text title of the panel
	 * @param tip tool tip for title
	 */
	private AxisControlPanel(String text, String tip) {
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setOrientation(JToolBar.VERTICAL);
		
		add(toolBar);
		JLabel label = new JLabel(text);
		label.setToolTipText(tip);
		toolBar.add(label);
			
		
		toolBar.addSeparator();
		
		// The up and down buttons keep firing while held; the zoom buttons fire once per click.
		btnUp = new RepeatButton(this, Resources.loadIcon("icons16/caret-top-2x.png"));
		btnUp.setToolTipText("Move chart up");
		toolBar.add(btnUp);
		
		btnZoomIn = new JButton(Resources.loadIcon("icons16/zoom-in-2x.png"));
		btnZoomIn.setToolTipText("Zoom in axis");
		toolBar.add(btnZoomIn);
		
		btnZoomOut = new JButton(Resources.loadIcon("icons16/zoom-out-2x.png"));
		btnZoomOut.setToolTipText("Zoom out axis");
		toolBar.add(btnZoomOut);
		
		btnDown = new RepeatButton(this, Resources.loadIcon("icons16/caret-bottom-2x.png"));
		btnDown.setToolTipText("Move chart down");
		toolBar.add(btnDown);

		// Listeners read axis and chart from this panel when fired. The public constructor sets
		// both right after this one returns, before any event can arrive.
		btnDown.addActionListener(new ChartDownListener(this));
		btnZoomOut.addActionListener((new ZoomOutListener(this)));
		btnZoomIn.addActionListener(new ZoomInListener(this));
		btnUp.addActionListener(new ChartUpListener(this));
	}

	public AxisControlPanel(AxisZoom axis, TraceChart chart, String label, String tip) {
		
		this(label, tip);

		this.axis = axis;
		this.chart = chart;
		// Needs axis to be set already, so the buttons start with the right enabled state.
		updateButtons();
		// The wheel zooms this axis only while the pointer is over this panel.
		addMouseWheelListener(new WheelListener(this));
	}
	
	/**
	 * Appends a component to the bottom of the axis panel, below a separator
	 * @param breakAbove not used; a separator is always added
	 * @param component the component to add
	 */
	public final void addToolbarComponent(boolean breakAbove, Component component) {
		
		toolBar.addSeparator();
		toolBar.add(component);
	}

	/**
	 * Enables and disables buttons appropriately for the axis' state
	 */
	final void updateButtons() {
		
		btnUp.setEnabled(axis.canPanLeft());
		btnDown.setEnabled(axis.canPanRight());
		btnZoomIn.setEnabled(axis.canZoomIn());
		btnZoomOut.setEnabled(axis.canZoomOut());
	}
}
