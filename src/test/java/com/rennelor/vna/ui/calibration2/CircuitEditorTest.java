/*
 * Drives the matching circuit editor end to end, the way a user reaches it in the demo program:
 * each test starts the program, opens the editor from the Smith chart window and waits until the
 * editor's "circuit" trace is registered in its TraceManager. Rows are found by walking the
 * panel's components, so every lookup sees the chain as it is after the last action. The tests
 * check the row order, value entry and refusal, the circuit trace against S11 and saving and
 * opening files. Each test closes the editor and the Smith window afterwards.
 */
package com.rennelor.vna.ui.calibration2;

import static com.rennelor.vna.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import com.rennelor.vna.VNA;
import com.rennelor.vna.data.TraceManager;
import com.rennelor.vna.math.Complex;
import com.rennelor.vna.ui.chart.TraceToolBar;

import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The editor as the demo program opens it from the chart toolbar. */
class CircuitEditorTest {

	private TraceManager tm;
	private MatchingCircuitPanel panel;
	private JFrame frame;
	private Window smith;

	@TempDir
	File dir;

	@BeforeEach
	void open() {
		// The accepted flag is stored before start, so the program is told the licence is already
		// accepted when it starts.
		VNA.prefs.put("EULA-accepted-0.1", "true");
		// The program is started on the event dispatch thread, and the test thread only waits for
		// its windows.
		SwingUtilities.invokeLater(() -> VNA.start(new String[] { "DEMO" }));
		smith = awaitWindow("Smith Chart");
		press(smith, "Open the matching circuit editor...");
		frame = (JFrame) awaitWindow("Matching Circuit Editor");
		panel = find(frame, MatchingCircuitPanel.class).get(0);
		// without a window manager the frame's first position can differ from the one Swing reports
		onEdt(() -> frame.setLocation(50, 50));
		// Later checks read the traces from the same manager the editor feeds.
		tm = panel.dataProvider;
		waitFor("the circuit trace", () -> tm.getSource("circuit") != null);
	}

	@AfterEach
	void close() {
		onEdt(() -> {
			frame.dispose();
			smith.dispatchEvent(new WindowEvent(smith, WindowEvent.WINDOW_CLOSING));
		});
	}

	/**
	 * The list is rebuilt on every call because adding, moving or removing a row replaces what the
	 * panel holds; a list kept from before an action can be stale.
	 */
	private List<CircuitComponentPanel> rows() {
		return Arrays.stream(panel.getComponents()).flatMap(c -> find(c, CircuitComponentPanel.class).stream())
				.collect(Collectors.toList());
	}

	/** Presses "+" on the row with the pointer on it, as a user does, and picks the menu entry. */
	private void add(CircuitComponentPanel row, String entry) throws Exception {
		AbstractButton plus = button(row, "Add another circuit component below this one");
		Robot robot = new Robot();
		// The attempt is repeated until Swing itself reports the pointer over "+". The frame can
		// sit behind the Smith window, or the pointer can land before the layout settles.
		waitFor("the pointer on +", () -> {
			onEdt(frame::toFront);
			Point p = plus.getLocationOnScreen();
			robot.mouseMove(p.x + plus.getWidth() / 2, p.y + plus.getHeight() / 2);
			robot.waitForIdle();
			return plus.getMousePosition() != null;
		});
		onEdt(plus::doClick);
		pickMenuItem(entry);
		// The empty task is queued behind the events from the menu pick.
		onEdt(() -> { });
	}

	/** The circuit trace and S11 at one point of the same sweep. */
	private Complex[] circuitAndS11(int i) {
		// Both reads hold the manager's lock, so the circuit value and S11 come from the same
		// update and can be compared.
		synchronized (tm) {
			return new Complex[] { tm.getSweepData("circuit").points[i].complex, tm.getSweepData("S11").points[i].complex };
		}
	}

	private static boolean enabled(Component row, String tip) {
		return button(row, tip).isEnabled();
	}

	@Test
	void rowsAreAddedBelowMovedSwitchedAndRemoved() throws Exception {
		List<CircuitComponentPanel> rows = rows();
		assertEquals(2, rows.size());
		for (CircuitComponentPanel end : rows) {
			// With only the generator and the load present, no row can be removed or moved.
			assertFalse(enabled(end, "Remove this circuit component"));
			assertFalse(enabled(end, "Move this circuit component up by one position"));
			assertFalse(enabled(end, "Move this circuit component down by one position"));
		}
		add(rows.get(0), "Series Inductor");
		// New rows go directly below the row whose "+" was pressed. The capacitor therefore lands
		// above the inductor, which moves down to index 2.
		add(rows().get(0), "Shunt Capacitor");
		assertEquals(List.of("VNA", "ShuntC", "SeriesL", "Load"), rows().stream().map(r -> r.type).collect(Collectors.toList()));
		// Moving index 1 down swaps it with index 2.
		click(rows().get(1), "Move this circuit component down by one position");
		assertEquals(List.of("VNA", "SeriesL", "ShuntC", "Load"), rows().stream().map(r -> r.type).collect(Collectors.toList()));
		click(rows().get(1), "Turn this circuit component on and off");
		assertFalse(rows().get(1).isOn());
		click(rows().get(2), "Remove this circuit component");
		assertEquals(List.of("VNA", "SeriesL", "Load"), rows().stream().map(r -> r.type).collect(Collectors.toList()));
		add(rows().get(1), "<html>Transmission line stub<br>with shorted end</html>");
		assertEquals("ShuntTLineShort", rows().get(2).type);
	}

	private CircuitComponentPanel addedBelowGenerator(String entry) throws Exception {
		add(rows().get(0), entry);
		return rows().get(1);
	}

	private static void enter(javax.swing.JTextField field, String text) {
		onEdt(() -> {
			field.setText(text);
			field.postActionEvent();
		});
	}

	@Test
	void typedValuesTakeEffectOnEnterOrFocusLossAndInvalidTextIsRefused() throws Exception {
		SeriesLcrElement inductor = (SeriesLcrElement) addedBelowGenerator("Series Inductor");
		enter(inductor.details.txtL, "10");
		// The fields are read in nanohenries: "10" gives 10e-9 H.
		assertEquals(10e-9, inductor.details.getInductance(), 1e-21);
		enter(inductor.details.txtL, "-3");
		// A negative inductance is refused, and the last valid 10 nH stays.
		assertEquals(10e-9, inductor.details.getInductance(), 1e-21);
		onEdt(() -> {
			// txtL still holds the refused "-3", so it is set back before txtC's focus loss is
			// fired.
			inductor.details.txtL.setText("10");
			inductor.details.txtC.setText("2.5");
			for (FocusListener l : inductor.details.txtC.getFocusListeners())
				l.focusLost(new FocusEvent(inductor.details.txtC, FocusEvent.FOCUS_LOST));
		});
		// "2.5" in the capacitance field is read in picofarads: 2.5e-12 F.
		assertEquals(2.5e-12, inductor.details.getCapacitance(), 1e-24);

		TransmissionLineElement line = (TransmissionLineElement) addedBelowGenerator("Series Transmission Line");
		enter(line.details.txtZ0, "75");
		assertEquals(75.0, line.details.getLastZ0());
		double tanD = line.details.getLastTanD();
		enter(line.details.txtTanD, "2");
		// A loss tangent of 2 is refused, and the earlier value stays.
		assertEquals(tanD, line.details.getLastTanD());
		onEdt(() -> line.details.txtTanD.setText(Double.toString(tanD)));
		onEdt(() -> line.details.cboLengthUnit.setSelectedItem("ps"));
		enter(line.details.txtLength, "100");
		// 100 ps times the speed of light, about 2.9979e8 m/s, gives 0.029979 m.
		assertEquals(0.029979, line.details.getLengthMetres(), 1e-6);
	}

	private void awaitCircuit(java.util.function.Predicate<Complex[]> condition) {
		waitFor("the circuit trace", () -> {
			// The null check and the read sit under one lock, so the trace cannot vanish in
			// between. The lock is reentrant, so circuitAndS11 can take it again.
			synchronized (tm) {
				return tm.getSweepData("circuit") != null && condition.test(circuitAndS11(50));
			}
		});
	}

	@Test
	void circuitTraceFollowsTheTerminationAndTheChain() throws Exception {
		waitFor("the circuit trace shown in the chart", () -> find(smith, TraceToolBar.class).stream()
				.anyMatch(t -> t.getTraceName().equals("circuit") && t.isShown(0)));
		// With no components in the chain, the circuit trace equals S11.
		awaitCircuit(t -> t[0].equals(t[1]));

		TerminationElement load = (TerminationElement) rows().get(1);
		onEdt(() -> find(load, JComboBox.class).get(0).setSelectedItem("<open>"));
		// An open termination alone gives a reflection of exactly 1 + 0j.
		awaitCircuit(t -> t[0].equals(new Complex(1, 0)));

		CircuitComponentPanel shunt = addedBelowGenerator("Shunt Capacitor");
		double f = tm.getSweepData("S11").points[50].frequency;
		Complex expected = shunt.getCircuit().apply(f, new Complex(1, 0));
		// The expected value applies only the shunt capacitor to the open. A nonzero imaginary
		// part keeps the bare open, whose imaginary part is 0, from passing this check.
		awaitCircuit(t -> Math.abs(t[0].getImag() - expected.getImag()) < 1e-12 && expected.getImag() != 0);
		click(shunt, "Turn this circuit component on and off");
		awaitCircuit(t -> t[0].equals(new Complex(1, 0)));
	}

	@Test
	void circuitsSaveAndOpenAndClearOrCloseAskBeforeLosingChanges() throws Exception {
		SeriesLcrElement c = (SeriesLcrElement) addedBelowGenerator("Series Capacitor");
		enter(c.details.txtC, "3.3");
		TransmissionLineElement stub = (TransmissionLineElement) addedBelowGenerator("<html>Transmission line stub<br>with open end</html>");
		enter(stub.details.txtLength, "45");
		click(stub, "Turn this circuit component on and off");

		File file = new File(dir, "match.vnacir");
		// The name is chosen without an extension. The file then awaited is match.vnacir, so the
		// extension is added on save.
		approve(chooser(panel, "Save circuit to file... (Alt+S)", "Choose file to save circuit"), new File(dir, "match"));
		awaitFile(file);

		click(panel, "Clear circuit");
		assertEquals(List.of("VNA", "Load"), rows().stream().map(r -> r.type).collect(Collectors.toList()));

		approve(chooser(panel, "Open circuit file... (Alt+O)", "Choose file to open"), file);
		waitFor("the opened circuit", () -> rows().size() == 4);
		// The stub was added below the generator after the capacitor, so it comes first. Its off
		// state and 45 length are restored from the file.
		assertEquals(List.of("VNA", "ShuntTLineOpen", "SeriesC", "Load"), rows().stream().map(r -> r.type).collect(Collectors.toList()));
		assertFalse(rows().get(1).isOn());
		assertEquals("45", ((TransmissionLineElement) rows().get(1)).details.txtLength.getText());
		assertEquals(3.3e-12, ((SeriesLcrElement) rows().get(2)).details.getCapacitance(), 1e-24);

		enter(((SeriesLcrElement) rows().get(2)).details.txtC, "4.7");
		// The edit to 4.7 leaves unsaved changes, so clearing asks first; answering "No" keeps all
		// four rows.
		press(panel, "Clear circuit");
		answer("Deleting all circuit elements. Unsaved changes will be lost. Are you sure?", "No");
		assertEquals(4, rows().size());

		// The close is posted rather than run here, because the confirmation dialog it raises is
		// answered from the test thread.
		SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		answer("Unsaved changes will be lost. Are you sure?", "Yes");
		waitFor("the editor to close", () -> !frame.isDisplayable());
		// Closing the editor removes the circuit trace from the manager.
		assertNull(tm.getSource("circuit"));
	}
}
