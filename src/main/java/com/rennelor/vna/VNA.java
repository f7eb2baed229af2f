/*
 * Runs the analyzer application. start parses the arguments and connects a device, or falls back
 * to a mock device with a default calibration. It then builds the trace manager, markers and named
 * actions, opens the first Smith chart and launches the poll thread. Event-thread code and the
 * poll thread share state through fields: requestCalibration and requestRefresh set flags, and
 * pollData reads them together with capturing to run calibrations, acquire sweeps or replot.
 * Calibration changes go through applyCalibration or setCalibration into the trace manager and
 * then to every registered status panel. Chart windows, the circuit editor and the settings frame
 * are built on demand from the same actions map.
 */
package com.rennelor.vna;

import com.rennelor.vna.calibration.Calibration;
import com.rennelor.vna.calibration.TwoPortCalibration;
import com.rennelor.vna.comm.HidException;
import com.rennelor.vna.comm.HidVnaDevice;
import com.rennelor.vna.data.ArithmeticTrace;
import com.rennelor.vna.data.PortTrace;
import com.rennelor.vna.data.StaticDataSource;
import com.rennelor.vna.data.SweepData;
import com.rennelor.vna.data.SweepFile;
import com.rennelor.vna.data.TraceManager;
import com.rennelor.vna.measurement.MeasurementResults;
import com.rennelor.vna.measurement.SParameter;
import com.rennelor.vna.ui.AboutDialog;
import com.rennelor.vna.ui.DeviceConnectDialog;
import com.rennelor.vna.ui.EulaDialog;
import com.rennelor.vna.ui.calibration.CalibrationPanel;
import com.rennelor.vna.ui.calibration.CalibrationStatusPanel;
import com.rennelor.vna.ui.calibration.ReferencePlaneControls;
import com.rennelor.vna.ui.calibration2.MatchingCircuitPanel;
import com.rennelor.vna.ui.chart.Marker;
import com.rennelor.vna.ui.chart.SmithChartView;
import com.rennelor.vna.ui.chart.TraceChart;
import com.rennelor.vna.ui.chart.ChartView;
import com.rennelor.vna.ui.res.Resources;
import com.rennelor.vna.ui.source.SourceConfigPanel;
import com.rennelor.vna.ui.widget.OverflowToolBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Main VNA application object.
 *
 */
public class VNA {
	
	/**
	 * Preferences for the environment
	 */
	public static final Preferences prefs = Preferences.userRoot().node(VNA.class.getName());

	/**
	 * Reference plane toolbar controls. createWindow adds them to every toolbar, so this must be
	 * set before the first window opens.
	 */
	ReferencePlaneControls controls;

	/**
	 * Primary calibration, given to the trace manager and sent to status panels. getCalibration
	 * returns this field, not activeCal.
	 */
	Calibration calibration;
	/**
	 * Calibration last passed to setCalibration, forwarded to the trace manager as its auxiliary
	 * calibration.
	 */
	private Calibration activeCal;

	/**
	 * Set from the CONFIG argument; decides whether createWindow adds the settings button.
	 */
	private boolean configEnabled;
	
	/**
	 * Default markers added in start; the same list object is handed to each new chart.
	 */
	private ArrayList<Marker> markers = new ArrayList<Marker>();
	
	/** The connected device */
	VnaDevice device;
	
	// Set when the charts need to be replotted
	boolean needsRefresh;
	
	/**
	 * Set by the constructor, so getInstance returns null until start has built the application.
	 */
	private static VNA instance;
	
	/**
	 * Status panels that notifyListeners updates whenever a calibration changes.
	 */
	private ArrayList<CalibrationStatusPanel> listeners = new ArrayList<CalibrationStatusPanel>();
	JFrame circuitFrame;
	private MatchingCircuitPanel circuitEditor;
	
	/**
	 * Created lazily by showSourceConfig and reused on later calls.
	 */
	JFrame settingsFrame;
	
	/**
	 * Set by togglePause when capture was already stopped, so that captureIfRunning does not
	 * resume it.
	 */
	private boolean paused = false;
	
	/**
	 * Toolbar actions keyed by name. createWindow and the pause helpers look them up by these
	 * keys, so every key must be filled before a window opens.
	 */
	HashMap<String,Action> actions = new HashMap<String,Action>();
	
	/** True when a capture operation is running. */
	boolean capturing;
	
	/** True when a calibration has been requested. */
	boolean calibrationPending;
	
	/** The parent for the requested calibration dialog */
	Component pendingParent;
	
	/** The current data source for measurement results */
	VnaDevice source;
	
	/**
	 * Holds the named traces and the calibrations. pollData keeps looping only while this reports
	 * sweep listeners.
	 */
	TraceManager dataStore;
	
	/**
	 * Written by the poll thread after each acquire, and read for hold traces and replots.
	 */
	MeasurementResults latestSweep;
	
	/** Runs {@link #pollData()} until the last chart window is closed. */
	Thread pollThread;
	
	public static VNA getInstance() {
		return instance;
	}
	
	/**
	 * Private: instances are created only in start, which then fills the remaining fields.
	 */
	private VNA(VnaDevice ds) {
		device = ds;
		instance = this;
	}
	
	/**
	 * Only sets a flag. The poll thread replots on a later pass made while capture is off, because
	 * a capturing pass skips the refresh step.
	 */
	public final void requestRefresh() {
		needsRefresh = true;
	}

	/**
	 * Builds a framed chart, Smith or trace, with a toolbar of shared actions; the returned view
	 * is already visible.
	 */
	public final ChartView createWindow(String title, boolean smith, TraceManager tm, Component parent) {
		
		JFrame window = new JFrame();
		window.setTitle("Orbiscan VNA - " + title);
		window.setIconImages(Resources.getAppIcon());
		ChartView chart = smith ? new SmithChartView(tm) : new TraceChart(tm);
		
		OverflowToolBar toolbar = new OverflowToolBar();
		toolbar.setFloatable(false);
		toolbar.add(new JButton(actions.get("open")));
		toolbar.add(new JButton(actions.get("save")));
		toolbar.addSeparator();
		toolbar.add(new JButton(actions.get("snapshot")));
		toolbar.add(new JButton(actions.get("pause")));
		toolbar.add(new JButton(actions.get("capture")));
		toolbar.addSeparator();
		toolbar.add(new JButton(actions.get("chart_smith")));
		toolbar.add(new JButton(actions.get("chart_bode")));
		toolbar.addSeparator();
		toolbar.add(new JButton(actions.get("calibrate")));
		// Calibration status panel
		CalibrationStatusPanel calstatus = new CalibrationStatusPanel();
		toolbar.add(calstatus);
		toolbar.addSeparator();	
		// Dereferences controls, so start must create them before any window is built.
		controls.addToolBar(toolbar, true);
		toolbar.addSeparator();
		// matching circuit editor
		toolbar.add(new JButton(actions.get("circuit")));
		toolbar.addSeparator();
		
		// ensure that the following stuff is at the right edge
		toolbar.add(Box.createHorizontalGlue());

		// source configuration
		if (configEnabled) {
			// Only present when the application was started with the CONFIG argument.
			toolbar.add(new JButton(actions.get("source_config")));
		}
		toolbar.add(new JButton(actions.get("about")));
		toolbar.add(Box.createVerticalGlue());
		
		toolbar.addHierarchyListener(new ToolBarVisibilityListener(this, toolbar, calstatus));
		
		chart.addTop(toolbar);
		chart.setMarkers(markers);
		window.add(chart.getMainPanel());
		window.pack();
		// Smith chart windows keep their packed size.
		if (smith) {
			window.setResizable(false);
		}
		window.setMinimumSize(new Dimension(400,300));
		window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		window.setLocationRelativeTo(parent);
		window.setVisible(true);
		return chart;
	}
	
	/**
	 * A newly added panel receives the current calibration at once, instead of waiting for the
	 * next change.
	 */
	public final void addListener(CalibrationStatusPanel panel) {
		listeners.add(panel);
		panel.setCalibration(calibration);
	}
	
	public final void removeListener(CalibrationStatusPanel panel) {
		listeners.remove(panel);
	}
	
	/**
	 * Pushes the primary calibration, not activeCal, to each panel and then asks for a replot.
	 */
	final void notifyListeners() {
		for (CalibrationStatusPanel l : listeners) {
			l.setCalibration(calibration);
		}
		requestRefresh();
	}
	
	public final Calibration getCalibration() {
		return calibration;
	}
	
	/**
	 * Leaves the primary calibration field unchanged; only the trace manager's auxiliary
	 * calibration is replaced before the panels are notified.
	 */
	public final void setCalibration(Calibration c) {
		activeCal = c;
		dataStore.setAuxCalibration(activeCal);
		notifyListeners();
	}
	
	/**
	 * Show the matching circuit editor.
	 */
	public final void showCircuitEditor(Component parent) {
		// The editor frame is built once; later calls reattach the existing panel instead of
		// rebuilding it.
		if (circuitFrame == null) {
			try {
				circuitFrame = new JFrame();
				circuitEditor = new MatchingCircuitPanel(dataStore);
				circuitFrame.setIconImages(Resources.getAppIcon());
				circuitFrame.setTitle("Matching Circuit Editor");
				circuitFrame.setLayout(new BorderLayout());
				circuitFrame.add(circuitEditor, BorderLayout.CENTER);
				circuitFrame.pack();
				// The window's close button then does nothing in Swing, so the frame is neither
				// hidden nor disposed and can be shown again.
				circuitFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
				circuitFrame.setLocationRelativeTo(parent);
			} catch (Exception ex) {
				ex.printStackTrace();
				// Reset so that a later call tries to build the frame again.
				circuitFrame = null;
				return;
			}
		} else {
			circuitEditor.attach();
		}
		showFrame(circuitFrame);
		// Runs whether the frame was new or reused, and selects the editor's trace in the chart
		// that asked for it.
		ChartView.selectTraceFor(parent, circuitEditor.getSeriesName());
	}
	
	/**
	 * Utility method for showing a frame more aggressively.
	 */
	private void showFrame(JFrame frame) {
		if (frame == null) return;
		// An already visible frame is left as it is; only a newly shown frame gets the activator,
		// which is posted to run after pending events.
		if (!frame.isVisible()) {
			frame.setVisible(true);
			SwingUtilities.invokeLater(new FrameActivator(this, frame));
		}
	}

	/**
	 * Pauses the capture if it is running and remembers whether it was already paused.
	 */
	final void togglePause() {
		// An enabled pause action is invoked and paused is cleared, so captureIfRunning resumes
		// later; a disabled one sets paused, so capture stays off.
		Action a = actions.get("pause");
		if (a.isEnabled()) {
			paused = false;
			a.actionPerformed(null);
		} else {
			paused = true;
		}
	}

	final void captureIfRunning() {
		if (!paused) {
			actions.get("capture").actionPerformed(null);
		}
	}

	/**
	 * Capture the current latestSweep as the hold traces and add traces relative to them.
	 */
	public final void addHoldAndRelativeTraces() {
		// Does nothing before the first sweep has been acquired.
		if (latestSweep == null) return;
		dataStore.addSource("S11-Hold", new StaticDataSource(latestSweep.s11Records));
		dataStore.addSource("S21-Hold", new StaticDataSource(latestSweep.s21Records));
		dataStore.addSource("S22-Hold", new StaticDataSource(latestSweep.s22Records));
		dataStore.addSource("S12-Hold", new StaticDataSource(latestSweep.s12Records));
		// Each relative trace refers to the live trace and its hold trace by name, so the hold
		// sources are added first.
		dataStore.addSource("S11-Relative", new ArithmeticTrace("S11","S11-Hold", 3));
		dataStore.addSource("S21-Relative", new ArithmeticTrace("S21","S21-Hold", 3));
		dataStore.addSource("S22-Relative", new ArithmeticTrace("S22","S22-Hold", 3));
		dataStore.addSource("S12-Relative", new ArithmeticTrace("S12","S12-Hold", 3));
	}
	
	/**
	 * Request a calibration, run by the data poll thread.
	 */
	public final void requestCalibration(Component parent) {
		// Holding the monitor lets notifyAll wake the poll thread from its wait, so the
		// calibration starts without waiting out the idle timeout.
		synchronized (this) {
			pendingParent = parent;
			calibrationPending = true; 
			notifyAll();
		}
	}
	
	public static void showMessage(Component parent, String msg, String title) {
		JOptionPane.showMessageDialog(parent, msg, "Orbiscan VNA", JOptionPane.ERROR_MESSAGE);
	}

	public final MeasurementResults getLatestSweep() {
		return latestSweep;
	}
	
	/**
	 * Create the GUI and
	 * show it.  For thread safety,
	 * this method should be invoked from the
	 * event-dispatching thread.
	 */
	public static void start(String[] argv) {
		
		// silence the preferences logger
		Logger.getLogger("java.util.prefs").setLevel(Level.OFF);
		
		// theme for the entire app   
		MetalLookAndFeel.setCurrentTheme( new CustomMetalTheme() );
		
		// Arguments are matched without regard to case; unknown ones are ignored.
		boolean argDemo = false;
		boolean argConfig = false;
		boolean argLowPower = false;
		for (String arg : argv) {
			arg = arg.toUpperCase();
			if (arg.equals("DEMO")) argDemo = true;
			if (arg.equals("CONFIG")) argConfig = true;
			if (arg.equals("LOWPOWER")) argLowPower = true;
		}
		
		// Show the EULA
		if (!EulaDialog.ensureAccepted()) {
			// refused to accept, just stop here...
			return;
		}
		
		// Show source connection dialog
		if (!DeviceConnectDialog.connect(argDemo)) {
			// User canceled connection
			return;
		}
		
		Calibration calibration = null;
		
		// A null connection selects the mock device together with a default calibration sweep from
		// 2.2e9 to 2.7e9 in steps of 5e6.
		VnaDevice vnaDevice = DeviceConnectDialog.getConnection();
		if (vnaDevice == null) {
			calibration = new TwoPortCalibration();
			((TwoPortCalibration) calibration).setDefaultSweep(2.2e9, 2.7e9, 5e6);
			vnaDevice = new MockVnaDevice();
		}

		// Default measurement settings
		vnaDevice.configure(false, 2200, 2700, 5, SParameter.S11, SParameter.S21, SParameter.S12, SParameter.S22);
		
		// Low power applies only to a HidVnaDevice, and its configure call overrides the
		// four-channel default set just above.
		if (argLowPower && vnaDevice instanceof HidVnaDevice) {
			HidVnaDevice comm = (HidVnaDevice) vnaDevice;
			comm.setAveraging(-4, 15);
			// measure only S11 and S21
			comm.configure(false, 2200, 2700, 5, SParameter.S11, SParameter.S21);
		}
		
		VNA vna = new VNA(vnaDevice);
		vna.calibration = calibration;
		vna.configEnabled = argConfig;
		// source and device start as the same object. pollData measures from source, while the
		// about dialog and the settings window use device.
		vna.source = vna.device;
		
		// Try to load a calibration
		if (vna.calibration == null) {
			// Reached only when no mock calibration was created. The result may still be null,
			// which is checked before the first capture.
			vna.calibration = CalibrationPanel.loadCalibration(null);
		}

		// Add default markers...
		vna.markers.add(new Marker("Marker 1", 2.4e9, Color.BLUE.brighter()));
		vna.markers.add(new Marker("Marker 2", 2.445e9, Color.GREEN));
		vna.markers.add(new Marker("Marker 3", 2.49e9, Color.RED));

		// Initialize a trace manager and add some traces...
		vna.dataStore = new TraceManager(vna.source, vna.calibration);
		// These names are the keys that the hold and relative traces refer to later.
		vna.dataStore.addSource("S11", new PortTrace(SParameter.S11));
		vna.dataStore.addSource("S21", new PortTrace(SParameter.S21));
		vna.dataStore.addSource("S22", new PortTrace(SParameter.S22));
		vna.dataStore.addSource("S12", new PortTrace(SParameter.S12));
		
		boolean mock = vna.source instanceof MockVnaDevice;

		vna.actions.clear();
		vna.actions.put("capture", new ResumeCaptureAction(vna, null, Resources.loadIcon("icons16/media-play-2x.png"), "Resume Capture (Alt+R)", (int) 'R'));
		vna.actions.put("pause", new PauseCaptureAction(vna, null, Resources.loadIcon("icons16/media-pause-2x.png"), "Pause Capture (Alt+P)", (int) 'P'));
		vna.actions.put("calibrate", new CalibrationAction(vna, null, Resources.loadIcon("icons16/calibration-2x.png"), "Calibrate... (Alt+C)", (int) 'C', !mock, false));
		vna.actions.put("snapshot", new SnapshotAction(vna, null, Resources.loadIcon("icons16/camera-slr-2x.png"), "Take Snapshot (Alt+T)", (int) 'S'));
		vna.actions.put("chart_smith", new SmithChartAction(vna, null, Resources.loadIcon("icons16/chart-smith-2x.png"), "Open a new Smith chart window", 0));
		vna.actions.put("chart_bode", new BodeChartAction(vna, null, Resources.loadIcon("icons16/chart-bode-2x.png"), "Open a new Bode chart window", 0));
		vna.actions.put("circuit", new CircuitEditorAction(vna, null, Resources.loadIcon("icons16/circuit-2x.png"), "Open the matching circuit editor...", 0));
		vna.actions.put("source_config", new SourceConfigAction(vna, null, Resources.loadIcon("icons16/wrench-2x.png"), "Settings...", 0, !mock, false));
		vna.actions.put("save", new SaveAction(vna, null, Resources.loadIcon("icons16/save-2x.png"), "Save to file... (Alt+S)", (int) 'S'));
		vna.actions.put("open", new OpenAction(vna, null, Resources.loadIcon("icons16/load-2x.png"), "Open file... (Alt+O)", (int) 'O'));
		vna.actions.put("about", new AboutAction(vna, null, Resources.loadIcon("icons16/info-2x.png"), "About Orbiscan VNA...", 0));
		
		// Built after the actions map is filled, because it receives that map and registers into
		// it, and before any window opens.
		vna.controls = new ReferencePlaneControls(vna, vna.actions);
		vna.controls.registerActions();

		// Opens the first chart, then starts capture directly, or first requests a calibration
		// when none was loaded.
		vna.actions.get("chart_smith").actionPerformed(null);
		if (vna.calibration != null) {
			vna.actions.get("capture").actionPerformed(null);
		} else {
			vna.actions.get("calibrate").actionPerformed(null);
			vna.actions.get("capture").actionPerformed(null);
		}

		// Start background thread.
		vna.pollThread = new DataPollThread(vna, "Data-Poll-Thread");
		vna.pollThread.start();
		new ShutdownThread(vna, "Shutdown-Thread").start();
	}
	
	/**
	 * Main entry point
	 */
	public static void main(String[] argv) {

		// Defers start to the event dispatch thread, as its doc comment requires.
		SwingUtilities.invokeLater(new MainRunnable(argv));
		
	}
	
	/**
	 * Show the settings window of a hardware device.
	 */
	void showSourceConfig(Component parent) {
		// Only a HidVnaDevice gets a settings frame; otherwise settingsFrame stays null and
		// showFrame returns without showing anything.
		if (settingsFrame == null && device instanceof HidVnaDevice) {
			settingsFrame = new SourceConfigPanel((HidVnaDevice) device).createFrame();
			settingsFrame.setLocationRelativeTo(parent);
		}
		showFrame(settingsFrame);
	}
	
	void saveToFile(Component parent) {
		// Capture is paused around the save and resumed only if it had been running.
		togglePause();
		SweepFile.saveFile(parent, dataStore);
		captureIfRunning();
	}
	
	void openFile(Component parent) {
		togglePause();
		TraceManager tm = dataStore;
		// The last opened path is kept in preferences and preselected in the chooser.
		File file = new File(prefs.get("data_file", ""));
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Choose file to open");
		FileNameExtensionFilter filter = new FileNameExtensionFilter("Plain Text, Orbiscan format (*.txt)", "txt");
		chooser.addChoosableFileFilter(filter);
		chooser.setFileFilter(filter);
		chooser.setSelectedFile(file);
		if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
			file = chooser.getSelectedFile();
			FileFilter selectedFilter = chooser.getFileFilter();
			SweepData[] traces = new SweepData[0];
			try {
				// Only the text filter is read. Choosing another filter shows a message and leaves
				// traces empty, but still records the path.
				if (selectedFilter == filter) {
					traces = SweepFile.readFile(file);
				} else {
					JOptionPane.showMessageDialog(null, "Invalid file format selected");
				}
				prefs.put("data_file", file.getAbsolutePath());
			} catch (IOException ex) {
				JOptionPane.showMessageDialog(null, "Error loading file: " + ex.getMessage());
				ex.printStackTrace();
			}
			for (SweepData trace : traces) {
				// The suffix keeps loaded traces apart from live names, so S11 becomes S11-loaded.
				trace.name = trace.name + "-loaded";
				tm.addSource(trace.name, new StaticDataSource(trace));
			}
		}
		captureIfRunning();
	}
	
	void showAbout(Component parent) {
		// A fresh dialog is built on each call and disposed on close.
		AboutDialog about = new AboutDialog();
		about.updateDeviceInfo(device);
		about.setIconImages(Resources.getAppIcon());
		about.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		about.setLocationRelativeTo(parent);
		about.setVisible(true);
	}
	
	/**
	 * Body of the data poll thread: runs requested calibrations, fetches sweeps
	 * while capturing and replots when a refresh was requested.
	 */
	void pollData() throws InterruptedException {
		// Starting from the current time means the first busy pass does not wait.
		long nextPoll = System.currentTimeMillis();
		while (dataStore.hasSweepListeners()) {
			synchronized (this) {
				// Idle passes wait up to 100 ms and then repeat the listener check. Busy passes
				// wait only until nextPoll, which allows one pass per 200 ms; for example, if an
				// acquire took 50 ms after nextPoll was set, the next pass waits the remaining 150
				// ms.
				if (!capturing && !calibrationPending) {
					wait(100L);
				} else {
					long delay = nextPoll - System.currentTimeMillis();
					if (delay > 0L) {
						wait(delay);
					}
				}
			}
			// Set before the work, so time spent acquiring counts toward the 200 ms interval.
			nextPoll = System.currentTimeMillis() + 200L;
			if (calibrationPending) {
				try {
					// Runs on this thread: the dialog is shown on the event thread while the
					// measurement blocks here.
					runCalibration(source, pendingParent);
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(null, "Error: " + ex.getMessage(), "Orbiscan VNA", JOptionPane.ERROR_MESSAGE);
				}
				// Cleared even after a failure, so a failed calibration is not retried until it is
				// requested again.
				calibrationPending = false;
			}
			if (capturing) {
				try {
					latestSweep = dataStore.acquire();
				} catch (HidException ex) {
					try {
						// Blocks this thread until the event thread has handled the lost
						// connection.
						SwingUtilities.invokeAndWait(new ConnectionLostHandler(this));
					} catch (InvocationTargetException | InterruptedException e) {
						e.printStackTrace();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				// Skips the refresh step, so needsRefresh is acted on only in passes made while
				// capture is off.
				continue;
			}
			if (needsRefresh) {
				needsRefresh = false;
				// Replots from the last acquired sweep.
				dataStore.setResults(latestSweep, true);
			}
		}
	}
	
	/**
	 * Waits for the data poll thread to end.
	 */
	final void waitForMeasurementThread() throws InterruptedException {
		pollThread.join();
	}
	
	private void runCalibration(VnaDevice dev, Component parent) throws Exception {
		TwoPortCalibration current = null;
		// Only an existing two-port calibration is offered to the panel as its starting point.
		if (calibration != null && calibration instanceof TwoPortCalibration) {
			current = (TwoPortCalibration) calibration;
		}
		CalibrationPanel panel = new CalibrationPanel(current);
		// The dialog is posted to the event thread, while measureCalibration blocks this poll
		// thread until it returns.
		SwingUtilities.invokeLater(new CalibrationDialogTask(this, panel, parent));
		TwoPortCalibration result = panel.measureCalibration(dev);
		// A null result keeps an existing calibration; only when none exists is a default sweep
		// from 2.2e9 to 2.7e9 in steps of 5e6 installed.
		if (result == null && calibration == null) {
			result = new TwoPortCalibration();
			result.setDefaultSweep(2.2e9, 2.7e9, 5e6);
		}
		if (result != null) {
			applyCalibration(result);
		}
	}
	
	/**
	 * Installs the calibration in the trace manager, clears the reference plane settings and
	 * notifies the panels, which also schedules a replot.
	 */
	private void applyCalibration(TwoPortCalibration cal) {
		if (cal == null) {
			cal = new TwoPortCalibration();
			cal.setDefaultSweep(2.2e9, 2.7e9, 5e6);
		}
		calibration = cal;
		dataStore.setCalibration(calibration);
		controls.clearAll();
		notifyListeners();
	}
}
