/*
 * Checks the data layer. SweepFile reads plain text and refuses some saves, and TraceManager keeps
 * named sources and dependent ArithmeticTrace entries and notifies its listeners. Save dialogs are
 * driven through Swing. Each test reads traces with getSweepData only after calling setResults.
 */
package com.rennelor.vna.data;

import static com.rennelor.vna.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import com.rennelor.vna.calibration.TwoPortCalibration;
import com.rennelor.vna.math.Complex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataRulesTest {

	@TempDir
	File dir;

	/**
	 * n points from 2.2 GHz in 5 MHz steps, all with the same value.
	 */
	private static SweepData sweep(int n, Complex value) {
		DataPoint[] points = new DataPoint[n];
		for (int i = 0; i < n; i++)
			points[i] = new DataPoint(2.2e9 + i * 5e6, value);
		return new SweepData(points);
	}

	private static TraceManager manager() {
		TwoPortCalibration cal = new TwoPortCalibration();
		cal.setDefaultSweep(2.2e9, 2.7e9, 5e6);
		// Every test here passes null as the first TraceManager argument.
		return new TraceManager(null, cal);
	}

	@Test
	void plainTextReaderSplitsSeriesSkipsCommentsAndRejectsBadLines() throws IOException {
		File f = new File(dir, "data.txt");
		// Lines starting with # and blank lines are skipped, and points before any [name] go to
		// "<unnamed>". [A] has no points and does not become a series, and columns after the third
		// are ignored.
		Files.writeString(f.toPath(), "#comment\n1e9\t-6\t90\n\n[A]\n[B]\n2e9\t0\t180\t9\t9\n3e9\t-20\t0\n");
		SweepData[] series = SweepFile.readFile(f);
		assertEquals(2, series.length);
		assertEquals("<unnamed>", series[0].name);
		assertEquals("B", series[1].name);
		assertEquals(2, series[1].points.length);
		// 0 dB at 180° is -1, and -20 dB is a magnitude of 0.1.
		assertEquals(-1.0, series[1].points[0].real, 1e-12);
		assertEquals(0.1, series[1].points[1].complex.abs(), 1e-12);

		// A line with only a frequency and one value is rejected and quoted in the message.
		Files.writeString(f.toPath(), "[A]\n2e9\t0\n");
		IOException ex = assertThrows(IOException.class, () -> SweepFile.readFile(f));
		assertEquals("Invalid data: [2e9, 0]", ex.getMessage());
	}

	@Test
	void arithmeticTraceDividesLiveByHoldPointByPoint() {
		TraceManager tm = manager();
		tm.addSource("live", new StaticDataSource(sweep(3, new Complex(0, 1))));
		tm.addSource("hold", new StaticDataSource(sweep(3, new Complex(2, 0))));
		// Operation 3 divides: j / 2 = 0.5j at every point, and point 2 sits at 2.2e9 + 2 × 5e6 =
		// 2.21e9.
		tm.addSource("rel", new ArithmeticTrace("live", "hold", 3));
		tm.setResults(new com.rennelor.vna.measurement.MeasurementResults(), true);
		SweepData rel = tm.getSweepData("rel");
		assertEquals(3, rel.points.length);
		assertEquals(new Complex(0, 0.5), rel.points[2].complex);
		assertEquals(2.21e9, rel.points[2].frequency);
		// Operation 1 subtracts: j - 2 = -2 + j.
		tm.addSource("diff", new ArithmeticTrace("live", "hold", 1));
		assertEquals(new Complex(-2, 1), tm.getSweepData("diff").points[0].complex);
	}

	@Test
	void removingATraceRemovesItsDependentsAndTellsTheListeners() {
		TraceManager tm = manager();
		List<String[]> told = new ArrayList<String[]>();
		tm.addNamesListener(told::add);
		tm.addSource("live", new StaticDataSource(sweep(3, new Complex(1, 0))));
		tm.addSource("hold", new StaticDataSource(sweep(3, new Complex(1, 0))));
		tm.addSource("rel", new ArithmeticTrace("live", "hold", 3));
		tm.addSource("rel2", new ArithmeticTrace("rel", "hold", 3));
		tm.addSource("other", new StaticDataSource(sweep(3, new Complex(1, 0))));
		// Removing hold also removes rel, which uses it, and rel2, which uses rel; the last names
		// sent to the listener equal getNames.
		tm.removeSource("hold");
		assertEquals(List.of("live", "other"), Arrays.asList(tm.getNames()));
		assertArrayEquals(tm.getNames(), told.get(told.size() - 1));

		tm.setResults(new com.rennelor.vna.measurement.MeasurementResults(), true);
		tm.getSweepData("other");
		// Adding under an existing name replaces that source, so the new one has 2 points.
		tm.addSource("other", new StaticDataSource(sweep(2, new Complex(1, 0))));
		assertEquals(2, tm.getSweepData("other").points.length);
		tm.addSource("hold", new StaticDataSource(sweep(3, new Complex(1, 0))));
		tm.addSource("rel", new ArithmeticTrace("live", "hold", 3));
		tm.removeSource("rel");
		// rel is now a static source, so removing live leaves it; names come back alphabetically,
		// with hold before other though it was added after it.
		tm.addSource("rel", new StaticDataSource(sweep(3, new Complex(1, 0))));
		tm.removeSource("live");
		assertEquals(List.of("hold", "other", "rel"), Arrays.asList(tm.getNames()));
	}

	@Test
	void savedTextKeepsFineFrequencyStepsUnderACommaLocale() throws Exception {
		Locale locale = Locale.getDefault();
		// The German locale writes decimal commas, yet frequencies 100 kHz apart must read back
		// exactly; the default is restored in finally.
		Locale.setDefault(Locale.GERMANY);
		try {
			DataPoint[] points = new DataPoint[3];
			for (int i = 0; i < 3; i++)
				points[i] = new DataPoint(1e9 + i * 1e5, new Complex(0.5, 0.25));
			TraceManager tm = manager();
			tm.addSource("fine", new StaticDataSource(new SweepData(points)));
			tm.setResults(new com.rennelor.vna.measurement.MeasurementResults(), true);
			SwingUtilities.invokeLater(() -> SweepFile.saveFile(null, tm));
			JFileChooser chooser = find(awaitWindow("Choose file to save data"), JFileChooser.class).get(0);
			File file = new File(dir, "fine.txt");
			approve(chooser, file);
			awaitFile(file);
			DataPoint[] read = SweepFile.readFile(file)[0].points;
			for (int i = 0; i < 3; i++)
				assertEquals(points[i].frequency, read[i].frequency);
		} finally {
			Locale.setDefault(locale);
		}
	}

	/**
	 * Opens the save dialog, picks the *.s2p filter and approves two.s2p. It then expects the
	 * error text in a dialog answered with OK, checks that the save dialog returns, cancels it and
	 * checks that no file was written.
	 */
	private void saveTwoPortExpecting(TraceManager tm, String error) {
		SwingUtilities.invokeLater(() -> SweepFile.saveFile(null, tm));
		JFileChooser chooser = find(awaitWindow("Choose file to save data"), JFileChooser.class).get(0);
		File file = new File(dir, "two.s2p");
		onEdt(() -> {
			for (FileFilter f : chooser.getChoosableFileFilters())
				if (f.getDescription().contains("*.s2p"))
					chooser.setFileFilter(f);
		});
		approve(chooser, file);
		answer(error, "OK");
		waitFor("the save dialog again", chooser::isShowing);
		onEdt(chooser::cancelSelection);
		assertFalse(file.exists());
	}

	@Test
	void touchstoneTwoPortNeedsAllFourSeriesOfEqualLength() {
		TraceManager tm = manager();
		for (String s : new String[] { "S11", "S21", "S12" })
			tm.addSource(s, new StaticDataSource(sweep(3, new Complex(0.5, 0))));
		tm.setResults(new com.rennelor.vna.measurement.MeasurementResults(), true);
		// Only three of the four parameters are present.
		saveTwoPortExpecting(tm, "Must have S11, S21, S12, S22 series");
		tm.addSource("S22", new StaticDataSource(sweep(2, new Complex(0.5, 0))));
		// S22 has 2 points against 3 for the others.
		saveTwoPortExpecting(tm, "Series must have equal length");
	}
}
