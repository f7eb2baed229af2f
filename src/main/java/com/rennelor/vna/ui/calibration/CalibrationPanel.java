package com.rennelor.vna.ui.calibration;

import com.rennelor.vna.VNA;
import com.rennelor.vna.VnaDevice;
import com.rennelor.vna.calibration.StandardType;
import com.rennelor.vna.calibration.TwoPortCalibration;
import com.rennelor.vna.measurement.MeasurementResults;
import com.rennelor.vna.measurement.SParameter;
import com.rennelor.vna.measurement.Smoother;
import com.rennelor.vna.ui.chart.PlotPanel;
import com.rennelor.vna.ui.res.Resources;
import com.rennelor.vna.ui.widget.ColorIcon;
import com.rennelor.vna.ui.widget.WrapLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Two-port calibration UI. Port arrays are indexed by port number 1 or 2, and slot 0 is never
 * used.
 */
public final class CalibrationPanel extends JPanel {

	private static final long serialVersionUID = -4833973852735708834L;
	
	// colors of the S11/S22 charts
	private static Color openColor = new Color(100, 100, 255);
	private static Color shortColor = new Color(255, 80, 80);
	private static Color loadColor = new Color(50, 200, 50);
	private static Color thruColor = new Color(230, 200, 30);
	private static Color currentColor = new Color(0, 0, 0);
	private static Color altTraceColor = new Color(115, 100, 15);
	
	private JButton btnLoad;
	private JButton btnDiscard;
	private JButton btnDone;
	
	/**
	 * Size 3 so that port numbers 1 and 2 index directly, leaving slot 0 null.
	 */
	private JButton[] btnOpen = new JButton[3];
	private JButton[] btnShort = new JButton[3];
	private JButton[] btnR50 = new JButton[3];
	private JButton[] btnThru = new JButton[3];
	
	JToggleButton[] btnRefPlane = new JToggleButton[3];
	
	private PlotPanel[] chart = new PlotPanel[3];
	
	/**
	 * These fields are shared between the measuring thread and the event dispatch thread, hence
	 * volatile.
	 */
	volatile MeasurementResults setCurrent;
	volatile boolean stopMeasurement;
	/**
	 * True while the save dialog runs. measureCalibration waits on this panel's monitor until it
	 * is cleared.
	 */
	private volatile boolean waitForSave;
	
	// the current calibration being performed 
	TwoPortCalibration cal;
	// default calibration file if any
	private File defaultFile;
	
	/**
	 * Creates a new calibration panel
	 */
	public CalibrationPanel() {
		// A null calibration makes setCalibration create one with the default sweep.
		this(null);
	}
	
	/**
	 * Creates a new calibration panel
	 * @param cal the calibration to load data from and save data into
	 */
	public CalibrationPanel(TwoPortCalibration cal) {
		// The UI must exist first, because setCalibration updates the buttons and charts.
		buildUi();
		setCalibration(cal);	
	}
	
	private void buildUi() {
		// set up layout of this panel
		setLayout(new BorderLayout(0, 0));
		
		// create a toolbar with buttons
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		add(toolBar, BorderLayout.NORTH);
		ImageIcon checkIcon = Resources.loadIcon("icons16/check-2x.png");
		
		// load calibration button
		btnLoad = new JButton("Load", Resources.loadIcon("icons16/load-2x.png"));
		btnLoad.setToolTipText("Load calibration from file...");
		btnLoad.setMnemonic('L');
		btnLoad.addActionListener(new LoadListener(this));
		toolBar.add(btnLoad);
		
		// clear calibration button
		btnDiscard = new JButton("Clear", Resources.loadIcon("icons16/x-2x.png"));
		btnDiscard.setToolTipText("Clear all captured calibration data");
		btnDiscard.setMnemonic('C');
		btnDiscard.addActionListener(new ClearListener(this));
		toolBar.add(btnDiscard);
		
		// done button - calibration data is ready to be saved
		btnDone = new JButton("Done", checkIcon);
		btnDone.setToolTipText("Accept and save calibration to file...");
		btnDone.setMnemonic('D');
		btnDone.setEnabled(false);
		btnDone.addActionListener(new DoneListener(this));
		toolBar.add(btnDone);
		
		// create a 1x2 grid for port 1 and 2 UI
		JPanel gridPanel = new JPanel(new GridLayout(1, 2));
		add(gridPanel, BorderLayout.CENTER);
		
		// add UI for port 1 and port 2
		for(int port=1; port<=2; port++) {
			final int portNdx = port;
			/*
			 * Create UI for a single port
			 */
			JPanel portPanel = new JPanel(new BorderLayout(0, 0));
			portPanel.setBorder(BorderFactory.createLoweredBevelBorder());
			
			// button group for S11 or S22 measurements
			JToolBar buttonGroup = new JToolBar();
			buttonGroup.setFloatable(false);
			buttonGroup.setLayout(new WrapLayout(FlowLayout.CENTER, 0, 0));
			portPanel.add(buttonGroup, BorderLayout.NORTH);
			
			buttonGroup.add(new JLabel("Port "+portNdx+" - Capture:"));
			buttonGroup.add(Box.createHorizontalStrut(10));
			
			// button to capture short measurement
			btnShort[port] = new JButton("Short", new ColorIcon(shortColor, 16, 16, Color.BLACK));
			btnShort[port].setToolTipText("Capture trace with short circuit termination");
			btnShort[port].setSelectedIcon(
				new ColorIcon(shortColor, 16, 16, Color.BLACK, checkIcon));
			btnShort[port].addActionListener(new ApplyStandardListener(
				this, StandardType.SHORT, portNdx));
			buttonGroup.add(btnShort[port]);
			
			// button to capture open measurement
			btnOpen[port] = new JButton("Open", new ColorIcon(openColor, 16, 16, Color.BLACK));
			btnOpen[port].setToolTipText("Capture trace with open circuit termination");
			btnOpen[port].setSelectedIcon(
				new ColorIcon(openColor, 16, 16, Color.BLACK, checkIcon));
			btnOpen[port].addActionListener(new ApplyStandardListener(
				this, StandardType.OPEN, portNdx));
			buttonGroup.add(btnOpen[port]);
			
			// button to capture 50Ohm load measurement
			btnR50[port] = new JButton("Load", new ColorIcon(loadColor, 16, 16, Color.BLACK));
			btnR50[port].setToolTipText("Capture trace with 50.0\u03A9 termination");
			btnR50[port].setSelectedIcon(
				new ColorIcon(loadColor, 16, 16, Color.BLACK, checkIcon));
			btnR50[port].addActionListener(new ApplyStandardListener(
				this, StandardType.LOAD, portNdx));
			buttonGroup.add(btnR50[port]);
			
			// button to capture "thru" measurement
			btnThru[port] = new JButton("Thru", new ColorIcon(thruColor, 16, 16, Color.BLACK));
			btnThru[port].setToolTipText(
				"Capture through measurements (S21 and S12 at the same time)");
			btnThru[port].setSelectedIcon(
				new ColorIcon(thruColor, 16, 16, Color.BLACK, checkIcon));
			btnThru[port].addActionListener(new ApplyStandardListener(
				this, StandardType.THRU, portNdx));
			buttonGroup.add(btnThru[port]);
			
			// button for reference plane shifts
			btnRefPlane[port] = new JToggleButton("Ref. Planes", 
				Resources.loadIcon("icons16/reference-shift-2x.png"));
			btnRefPlane[port].setToolTipText(
				"Configure reference planes for calibration standards");
			btnRefPlane[port].addActionListener(new RefPlaneListener(this, portNdx));
			buttonGroup.add(btnRefPlane[port]);
			
			// create a polar chart for the Smith chart and add it to the panel
			chart[port] = new PlotPanel();
			chart[port].setPlotSize(new Dimension(500, 500));
			portPanel.add(chart[port], BorderLayout.CENTER);
						
			// add the single port UI to the grid panel
			gridPanel.add(portPanel);
		}
	}
	
	void setCalibration(TwoPortCalibration cal) {
		// create a default 2.2-2.7 GHz calibration with 5 MHz steps if none available
		if(cal==null) {
			cal = new TwoPortCalibration();
			cal.setDefaultSweep(2.2e9, 2.7e9, 5e6);
		}

		this.cal = cal;
		// May be null. saveCalibration then falls back to the stored preference.
		defaultFile = cal.getFile();
		syncButtons();
		updateCharts();
		repaint();
	}
	
	/*
	 * Select or de-select the S11 and S22 buttons so that they reflect the available calibration data.
	 */
	final void syncButtons() {
		// Done becomes enabled on every sync, including right after construction, whatever data
		// has been captured.
		btnDone.setEnabled(true);
		for(int i=1; i<=2; i++) {
			btnOpen[i].setSelected(cal.hasMeasurement(i, StandardType.OPEN));
			btnShort[i].setSelected(cal.hasMeasurement(i, StandardType.SHORT));
			btnR50[i].setSelected(cal.hasMeasurement(i, StandardType.LOAD));
			btnThru[i].setSelected(cal.hasMeasurement(i, StandardType.THRU));
			
			// The toggle shows whether shift circuits exist for the port, overriding its clicked
			// state.
			btnRefPlane[i].setSelected(cal.hasCircuits(i));
		}
	}
	
	/**
	 * <p>Displays a file selection dialog that makes it easy for the user to select
	 * a calibration file to open.
	 * If <code>attemptLoad</code> is specified and the stored default calibration file
	 * exists, that file is returned directly, without involving the user.</p>
	 * <p>If <code>attemptLoad</code> is specified and no default calibration file is stored,
	 * the method returns <code>null</code> without showing a dialog.</p>
	 * @param parent the parent component of the file dialog
	 * @param attemptLoad whether the default calibration file is returned without asking the user
	 * @return the selected calibration file or <code>null</code> if none was chosen
	 */
	static File chooseCalibrationFile(Component parent, boolean attemptLoad) {
		// check whether a default calibration is available that we can load
		String defaultFileName = VNA.prefs.get("cal_file", null);
		
		// if we automatically attempt to load default calibration...
		if(attemptLoad) {
			// In auto mode a stored name whose file is missing falls through to the dialog below.
			if(defaultFileName==null)
				// no default calibration available, continue without one
				return null;
			
			File defaultCal = new File(defaultFileName);
			if(defaultCal.exists()) {
				// try to load default calibration
				return defaultCal;
			}
		}
	
		// ask the user for a file to load (that later may be saved)
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle("Choose calibration file to load");
		fileChooser.setFileFilter(new FileNameExtensionFilter("VNA Calibration (*.vnacal)", "vnacal"));
		// The remembered file is preselected even if it no longer exists.
		File defaultCal = defaultFileName != null ? new File(defaultFileName) : null;
		fileChooser.setSelectedFile(defaultCal);
		// Reached in auto mode only when the remembered file is missing, so cancelling means
		// calibrating instead.
		if(attemptLoad)
			renameButtons(fileChooser, "Cancel", "Don't Load (Calibrate)");
		
		int r = fileChooser.showOpenDialog(parent);
		if(r==JFileChooser.APPROVE_OPTION) {
			// try to load what user selected
			return fileChooser.getSelectedFile();
		} else
			// user does not want to load calibration
			return null;
	}
	
	/**
	 * This method allows user to select a calibration file and loads it.
	 */
	public static TwoPortCalibration loadCalibration(Component parent) {
		// Auto mode: an existing remembered file is loaded without asking the user.
		File defaultCal = chooseCalibrationFile(null, true);
		if(defaultCal==null)
			return null;
		
		TwoPortCalibration r = null;
		try {
			r = new TwoPortCalibration(defaultCal);
			// The preference is updated only after a successful load.
			VNA.prefs.put("cal_file", defaultCal.getAbsolutePath());
		} catch (Exception ex) {
			// After the error dialog the method returns null.
			JOptionPane.showMessageDialog(null, "Error loading calibration: "+ex.getMessage());    		
			ex.printStackTrace();
		}
		return r;
	}
	

	/* 
	 * Rename buttons with a text label in a container UI to a new label.
	 * This is used to rename the "Cancel" button in a file dialog to a more specific text.
	 */
	private static void renameButtons(Component ui,
			String oldText, String newText) {
		// Recursive walk comparing labels case-insensitively. Buttons are checked first and are
		// not descended into.
		if(ui instanceof JButton) {
			JButton b = (JButton) ui;
			if(b.getText()!=null && b.getText().equalsIgnoreCase(oldText))
				b.setText(newText);
		} else if(ui instanceof Container) {
			Container c = (Container) ui;
			for(int i=0; i<c.getComponents().length; i++)
				renameButtons(c.getComponent(i), oldText, newText);
		}
	}
	
	/*
	 * Saves this calibration to a user selected file.
	 * Closes the parent ancestor window afterwards.
	 */
	final void saveCalibration() {
		boolean done = false;
		// Set before stopMeasurement so that the measuring loop, once it ends, finds it true and
		// waits.
		waitForSave = true;
		stopMeasurement = true;
		// if no file name was set, save with default name
		File newFile = defaultFile;
		if(newFile==null)
			newFile = new File(VNA.prefs.get("cal_file", ""));
		
		while(!done) {
			JFileChooser fileChooser = new JFileChooser();
			fileChooser.setDialogTitle("Select file to save calibration");
			fileChooser.setFileFilter(new FileNameExtensionFilter("VNA Calibration (*.vnacal)", "vnacal"));
			fileChooser.setSelectedFile(newFile);
			
			renameButtons(fileChooser, "Cancel", "Don't Save");
			int r = fileChooser.showSaveDialog(CalibrationPanel.this);
			if(r==JFileChooser.APPROVE_OPTION) {
				try {
					// Set before saving so that success ends the loop; on failure the catch block
					// decides.
					done = true;
					newFile = fileChooser.getSelectedFile();
					// Appends the extension only to names without a dot: "cal" becomes
					// "cal.vnacal", while "cal.v2" stays unchanged.
					if(newFile.getName().indexOf('.')<0)
						// ensure there is a file extension
						newFile = new File(newFile.getParentFile(), newFile.getName()+".vnacal");
					// try to store the calibration
					cal.save(newFile, false);
					VNA.prefs.put("cal_file", newFile.getAbsolutePath());
				} catch(Exception ex) {
					// display error to the user and ask whether to continue (select another file) or not to save
					
					int resp = JOptionPane.showConfirmDialog(CalibrationPanel.this, 
							"Error saving file: "+ex.getMessage()+"\nTry again?", 
							"RenneLor VNA", JOptionPane.YES_NO_OPTION);
					// Yes repeats the chooser, preselecting the last chosen name including any
					// added extension.
					done = resp == JOptionPane.NO_OPTION;
				}
				
			} else
				// user was not content, stop asking 
				done = true;
		}
		
		// close the calibration window UI
		SwingUtilities.windowForComponent(CalibrationPanel.this).dispose();
		// Cleared under the monitor, and notifyAll wakes measureCalibration from its wait.
		synchronized (CalibrationPanel.this) {
			waitForSave = false;
			notifyAll();
		}
	}
	
	/**
	 * This method should be called when calibration is finished - to ask user to save calibration file if appropriate. 
	 */
	public final void finish() {
		saveCalibration();
	}

	/**
	 * Updates the charts with the history of measured data.
	 */
	public final void updateCharts() {
		// background color of the chart
		Color bg = getBackground();
		
		for(int port=1; port<=2; port++) {
			PlotPanel c = chart[port];
			// S11 or S22
			SParameter s = SParameter.fromPorts(port, port);
			// S21 or S12
			SParameter xs = SParameter.fromPorts(3 - port, port);
			
			c.clear();
			// Two points in the background colour at the corners fix the plot extent to -1..1
			// regardless of the traces.
			c.addPoint(-1.0, -1.0, bg, null);
			c.addPoint(1.0, 1.0, bg, null);
			
			// Null until the first smoothed sweep has been measured.
			if(setCurrent!=null) {
				// add the latest measured trace
				c.addPoints(setCurrent.recordsFor(s), currentColor, 
					null);
				// add the trace of the S21/S12 measurement
				c.addPoints(setCurrent.recordsFor(xs), altTraceColor, 
					null);
			}
			
			// add all calibration measurements that were captured
			c.addPoints(cal.collectMeasurements(port, StandardType.SHORT), 
					shortColor, null);
			c.addPoints(cal.collectMeasurements(port, StandardType.OPEN), 
					openColor, null);
			c.addPoints(cal.collectMeasurements(port, StandardType.LOAD), 
					loadColor, null);
			c.addPoints(cal.collectMeasurements(port, StandardType.THRU), 
					thruColor, null);
			c.repaint();
		}
	}

	/**
	 * Captures the calibration.
	 * THIS METHOD MUST NOT BE CALLED FROM THE SWING EVENT DISPATCHER THREAD.
	 * It is usually called from a worker thread that is also waiting 
	 * for the method to return.
	 * @param device the device to take measurements from
	 * @return the captured and saved calibration
	 */
	public final TwoPortCalibration measureCalibration(final VnaDevice device) {
		// invokeAndWait below cannot be called on the event dispatch thread, and this loop would
		// block the UI.
		if(SwingUtilities.isEventDispatchThread())
			throw new IllegalStateException("Must not be called from the event dispatcher thread!");
		
		// Uses the same band and step as the default calibration sweep in setCalibration.
		Smoother sm = new Smoother(5, 3, 2.2e9, 2.7e9, 5e6);
		
		// continue to capture measurements and display them until the measurement is stopped
		while(!stopMeasurement) {
			try {
				// capture the next measurement and add it to the chart
				setCurrent = sm.smooth(device.getSweep());
				
				// Blocks until the charts are redrawn, so at most one refresh is pending.
				SwingUtilities.invokeAndWait(new ChartRefresher(this));
			} catch (IOException | InvocationTargetException | InterruptedException e) {
				// A failed sweep is only logged, and the loop tries again.
				e.printStackTrace();
			} 
		}
		
		// wait until the calibration has been saved
		synchronized (this) {
			try {
				// If the save has already finished, this does not wait. An interrupt ends the wait
				// silently.
				if(waitForSave)
					wait();
			} catch (InterruptedException e) {
			}
		}

		// update the terminations of the calibration
		cal.updateTerminations();

		
		return cal;
	}
}
