/*
 * Tests the demo program's toolbar. One DEMO start serves every test in the class through the
 * static vna and smith fields, and the chart is closed once after all tests. The tests check pause
 * and snapshot, the saved text and Touchstone layouts, and the error paths of save and open. They
 * share the running data store, so names() reflects traces added by earlier tests.
 */
package com.rennelor.vna;

import static com.rennelor.vna.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import com.rennelor.vna.data.DataPoint;
import com.rennelor.vna.data.SweepData;
import com.rennelor.vna.data.SweepFile;
import com.rennelor.vna.measurement.MeasurementResults;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Snapshot, pause, save and open as the toolbar of the demo program runs them. */
class DemoToolbarTest {

	static VNA vna;
	static Window smith;

	@TempDir
	File dir;

	@BeforeAll
	static void startDemo() {
		VNA.prefs.put("EULA-accepted-0.1", "true");
		SwingUtilities.invokeLater(() -> VNA.start(new String[] { "DEMO" }));
		smith = awaitWindow("Smith Chart");
		vna = VNA.getInstance();
		// Waiting for the first sweep makes sure the data store already holds traces before any
		// test reads it.
		waitFor("a sweep", () -> vna.getLatestSweep() != null);
	}

	@AfterAll
	static void close() {
		onEdt(() -> smith.dispatchEvent(new WindowEvent(smith, WindowEvent.WINDOW_CLOSING)));
	}

	private static List<String> names() {
		return Arrays.asList(vna.dataStore.getNames());
	}

	/**
	 * Selects the file filter whose description names the extension before approving, so the saved
	 * format follows the filter and not only the typed name.
	 */
	private static void approve(JFileChooser chooser, File file, String extension) {
		onEdt(() -> {
			for (FileFilter f : chooser.getChoosableFileFilters())
				if (f.getDescription().contains("*." + extension))
					chooser.setFileFilter(f);
		});
		Gui.approve(chooser, file);
	}

	@Test
	void pauseFreezesAndSnapshotAddsHoldAndRelativeTraces() throws Exception {
		// The 300 ms sleep lets a sweep in flight land before the frozen sweep is read. The same
		// object 400 ms later shows capture stopped.
		click(smith, "Pause Capture (Alt+P)");
		Thread.sleep(300);
		MeasurementResults frozen = vna.getLatestSweep();
		Thread.sleep(400);
		assertSame(frozen, vna.getLatestSweep());

		// The Hold and Relative traces are taken from the frozen sweep, so each Relative point is
		// expected to be 0 dB and 0 degrees.
		click(smith, "Take Snapshot (Alt+T)");
		assertTrue(names().containsAll(List.of("S11-Hold", "S21-Hold", "S12-Hold", "S22-Hold", "S11-Relative",
				"S21-Relative", "S12-Relative", "S22-Relative")));
		for (DataPoint p : vna.dataStore.getSweepData("S21-Relative").points) {
			assertEquals(0.0, p.magnitudeDb, 1e-9);
			assertEquals(0.0, p.angleDeg, 1e-9);
		}
		click(smith, "Resume Capture (Alt+R)");
		waitFor("capture to resume", () -> vna.getLatestSweep() != frozen);
	}

	@Test
	void saveWritesTextAndTouchstoneAndOpenReadsTheTextBack() throws Exception {
		File txt = new File(dir, "sweep.txt");
		// The text format holds every trace in the store, and the first of them holds 101 points.
		approve(chooser(smith, "Save to file... (Alt+S)", "Choose file to save data"), txt, "txt");
		awaitFile(txt);
		SweepData[] saved = SweepFile.readFile(txt);
		assertEquals(names().size(), saved.length);
		assertEquals(101, saved[0].points.length);

		File s1p = new File(dir, "one");
		approve(chooser(smith, "Save to file... (Alt+S)", "Choose file to save data"), s1p, "s1p");
		File s1pFile = new File(dir, "one.s1p");
		awaitFile(s1pFile);
		List<String> lines = Files.readAllLines(s1pFile.toPath());
		assertEquals("#Hz S DB R 50", lines.get(1));
		assertEquals("!Data Series: " + names().get(0), lines.get(2));
		assertEquals(4 + 101, lines.size());

		File s2p = new File(dir, "two.s2p");
		approve(chooser(smith, "Save to file... (Alt+S)", "Choose file to save data"), s2p, "s2p");
		awaitFile(s2p);
		// The fifth line of the s2p file is expected to split into 9 fields: the frequency plus
		// four magnitude-angle pairs.
		assertEquals(9, Files.readAllLines(s2p.toPath()).get(4).trim().split("\\s+").length);

		approve(chooser(smith, "Open file... (Alt+O)", "Choose file to open"), txt, "txt");
		// Traces read back from a file are named with a "-loaded" suffix.
		waitFor("loaded traces", () -> names().contains("S11-loaded"));
	}

	@Test
	void saveWithNothingSelectedAsksAgainAndABadFileShowsTheError() throws Exception {
		JFileChooser save = chooser(smith, "Save to file... (Alt+S)", "Choose file to save data");
		// With every series box unchecked, saving warns and reopens the chooser. Cancelling it
		// must leave no file.
		onEdt(() -> find(save, JCheckBox.class).forEach(c -> c.setSelected(false)));
		File none = new File(dir, "none.txt");
		approve(save, none, "txt");
		answer("No data series selected", "OK");
		waitFor("the save dialog again", () -> save.isShowing());
		onEdt(save::cancelSelection);
		assertFalse(none.exists());

		File bad = new File(dir, "bad.txt");
		// "loud" is not a number, so loading is expected to fail with the offending row quoted and
		// to add no X-loaded trace.
		Files.writeString(bad.toPath(), "[X]\n2.2e9\tloud\t0\n");
		approve(chooser(smith, "Open file... (Alt+O)", "Choose file to open"), bad, "txt");
		answer("Error loading file: Invalid data: [2.2e9, loud, 0]", "OK");
		assertFalse(names().contains("X-loaded"));
	}
}
