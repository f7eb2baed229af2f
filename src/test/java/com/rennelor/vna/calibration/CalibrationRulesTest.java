/*
 * Checks the two-port and termination calibrations against known answers. Raw sweeps are either
 * built by hand at one frequency or taken from StubVnaDevice through HidVnaDevice. They are loaded
 * as standards, turned into error terms by updateTerminations, and applied with correct, which
 * rewrites gamma in place. Further tests cover which standard pairs are refused, saving to and
 * reading from a calibration file, and the circuits that map a measured standard to its ideal
 * value. Each TwoPortCalibration here gets the 2.2 to 2.7 GHz default sweep before use.
 */
package com.rennelor.vna.calibration;

import static com.rennelor.vna.measurement.SParameter.*;
import static org.junit.jupiter.api.Assertions.*;

import com.rennelor.vna.circuits.CalibrationStandard;
import com.rennelor.vna.circuits.ReferencePlaneShift;
import com.rennelor.vna.comm.HidVnaDevice;
import com.rennelor.vna.math.Complex;
import com.rennelor.vna.measurement.FrequencyBin;
import com.rennelor.vna.measurement.MeasurementRecord;
import com.rennelor.vna.measurement.MeasurementResults;
import com.rennelor.vna.measurement.SParameter;
import com.rennelor.vna.stubs.StubVnaDevice;
import com.rennelor.vna.stubs.StubVnaDevice.Termination;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.hid4java.event.HidServicesEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CalibrationRulesTest {

	/**
	 * Single test frequency of 2.45 GHz, which is also point 50 of the 2.2 to 2.7 GHz grid in 5
	 * MHz steps.
	 */
	private static final double F = 2.45e9;

	@TempDir
	File dir;

	private static void assertClose(Complex expected, Complex actual, double tolerance) {
		assertTrue(Complex.difference(expected, actual).abs() < tolerance, "expected " + expected + " but was " + actual);
	}

	/** One sweep at F with the given raw S11, S21, S12, S22 (null: not measured). */
	private static MeasurementResults sweep(Complex... s) {
		MeasurementResults r = new MeasurementResults();
		// Needs exactly four arguments in S11, S21, S12, S22 order; with fewer, s[i] throws
		// ArrayIndexOutOfBoundsException.
		SParameter[] order = { S11, S21, S12, S22 };
		for (int i = 0; i < 4; i++)
			if (s[i] != null)
				r.addRecord(new MeasurementRecord(F, s[i], order[i]));
		return r;
	}

	private static TwoPortCalibration calibration() {
		TwoPortCalibration cal = new TwoPortCalibration();
		// 2.2 to 2.7 GHz in 5 MHz steps is (2.7 - 2.2) / 0.005 + 1 = 101 points.
		cal.setDefaultSweep(2.2e9, 2.7e9, 5e6);
		return cal;
	}

	/**
	 * Runs one raw S11 value through the calibration and returns the corrected gamma of that
	 * single record.
	 */
	private static Complex correctedS11(TwoPortCalibration cal, Complex raw) {
		MeasurementResults r = sweep(raw, null, null, null);
		cal.correct(r);
		return r.s11Records.get(0).gamma;
	}

	@Test
	void soltAgainstTheStandInRecoversTheTrueParameters() throws IOException {
		StubVnaDevice stub = new StubVnaDevice();
		HidVnaDevice device = new HidVnaDevice();
		device.hidDeviceAttached(new HidServicesEvent(stub));
		// Once attached through the event, the device talks to StubVnaDevice; the sweep is 2200 to
		// 2700 MHz in 5 MHz steps with all four parameters.
		device.configure(false, 2200, 2700, 5, SParameter.values());
		TwoPortCalibration cal = calibration();
		for (StandardType std : StandardType.values()) {
			// Each StandardType is mapped to the Termination constant of the same name, so both
			// enums must share those names; both ports get the same standard.
			stub.connect(Termination.valueOf(std.name()), Termination.valueOf(std.name()));
			cal.loadMeasurements(std, std, device.getSweep());
		}
		cal.updateTerminations();
		// Terminations come back in S11, S21, S22, S12 order, which differs from the sweep
		// helper's order.
		assertArrayEquals(new SParameter[] { S11, S21, S22, S12 }, cal.getTerminations());

		stub.connect(Termination.DUT, Termination.DUT);
		MeasurementResults dut = device.getSweep();
		cal.correct(dut);
		// Each corrected bin must match the stub's true parameters within 5e-3; the array from
		// actual is ordered S11, S21, S12, S22.
		for (FrequencyBin bin : dut.byFrequency.values()) {
			Complex[] actual = stub.actual(bin.frequency);
			assertClose(actual[0], bin.s11.gamma, 5e-3);
			assertClose(actual[1], bin.s21.gamma, 5e-3);
			assertClose(actual[2], bin.s12.gamma, 5e-3);
			assertClose(actual[3], bin.s22.gamma, 5e-3);
		}
		stub.connect(Termination.OPEN, Termination.SHORT);
		MeasurementResults ends = device.getSweep();
		cal.correct(ends);
		// Record 50 is 2200 + 50 × 5 = 2450 MHz; there the corrected open on port 1 reads about +1
		// and the short on port 2 about -1.
		assertClose(new Complex(1, 0), ends.s11Records.get(50).gamma, 5e-3);
		assertClose(new Complex(-1, 0), ends.s22Records.get(50).gamma, 5e-3);
		device.close();
	}

	@Test
	void idealStandardsCorrectNothingAndEmptyCalibrationPassesValuesThrough() {
		Complex x = new Complex(0.3, -0.4);
		// A calibration with no standards leaves the value unchanged.
		assertClose(x, correctedS11(calibration(), x), 1e-12);
		TwoPortCalibration ideal = calibration();
		// Null for port 2 loads port 1 only; an ideal open of +1, short of -1 and load of 0 give
		// error terms that again change nothing, within 1e-9.
		ideal.loadMeasurements(StandardType.OPEN, null, sweep(new Complex(1, 0), null, null, null));
		ideal.loadMeasurements(StandardType.SHORT, null, sweep(new Complex(-1, 0), null, null, null));
		ideal.loadMeasurements(StandardType.LOAD, null, sweep(new Complex(), null, null, null));
		ideal.updateTerminations();
		assertClose(x, correctedS11(ideal, x), 1e-9);
	}

	@Test
	void aMissingOpenOrShortIsSubstitutedAroundTheLoad() {
		// a port whose only error is directivity d: the open reads d + 1, the short d - 1
		Complex d = new Complex(0.1, 0.05);
		// With only the short and load given, the open is filled in, so d + (0.2 + 0.1j) still
		// corrects to 0.2 + 0.1j.
		TwoPortCalibration noOpen = calibration();
		noOpen.loadMeasurements(StandardType.SHORT, null, sweep(Complex.sum(d, new Complex(-1, 0)), null, null, null));
		noOpen.loadMeasurements(StandardType.LOAD, null, sweep(d, null, null, null));
		noOpen.updateTerminations();
		assertClose(new Complex(0.2, 0.1), correctedS11(noOpen, Complex.sum(d, new Complex(0.2, 0.1))), 1e-9);

		// The same holds with the short left out: d - 0.5 corrects to -0.5.
		TwoPortCalibration noShort = calibration();
		noShort.loadMeasurements(StandardType.OPEN, null, sweep(Complex.sum(d, new Complex(1, 0)), null, null, null));
		noShort.loadMeasurements(StandardType.LOAD, null, sweep(d, null, null, null));
		noShort.updateTerminations();
		assertClose(new Complex(-0.5, 0), correctedS11(noShort, Complex.sum(d, new Complex(-0.5, 0))), 1e-9);
		// This open-and-load calibration reports no terminations, while open, short and load on
		// port 1 report S11, as the blank-calibration test shows.
		assertEquals(0, noShort.getTerminations().length);
	}

	@Test
	void thruOnOnePortAndAFrequencyMismatchAreRefused() throws IOException {
		TwoPortCalibration cal = calibration();
		MeasurementResults r = sweep(new Complex(), new Complex(1, 0), new Complex(1, 0), new Complex());
		// THRU must be given for both ports: paired with OPEN or with null, it throws
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> cal.loadMeasurements(StandardType.THRU, StandardType.OPEN, r));
		assertThrows(IllegalArgumentException.class, () -> cal.loadMeasurements(null, StandardType.THRU, r));

		// A record holds error terms for one frequency; correcting a 2.5 GHz bin with a 2.45 GHz
		// record fails with "Frequency mismatch".
		TwoPortCalibrationRecord record = new TwoPortCalibrationRecord(cal);
		record.frequency = F;
		record.computeErrorTerms();
		IllegalArgumentException ex = assertThrows(IllegalArgumentException.class, () -> record.correct(new FrequencyBin(2.5e9)));
		assertEquals("Frequency mismatch", ex.getMessage());

		// The calrecord is at 2.2 GHz but its short record is at 2.3 GHz, and reading such a file
		// throws IllegalArgumentException.
		File file = new File(dir, "mixed.vnacal");
		Files.writeString(file.toPath(), "<calibration type=\"2_PORT\" outputs=\"1,2\" inputs=\"1,2\" version=\"1.0\">"
				+ "<calrecord frequency=\"2.2E9\"><set output=\"1\">"
				+ "<record name=\"open\" frequency=\"2.2E9\" input=\"S11\" power=\"0\" phase=\"0\"/>"
				+ "<record name=\"short\" frequency=\"2.3E9\" input=\"S11\" power=\"0\" phase=\"180\"/>"
				+ "</set></calrecord></calibration>");
		assertThrows(IllegalArgumentException.class, () -> new TwoPortCalibration(file));
	}

	@Test
	void calibrationFileKeepsRecordsAndCircuits() throws Exception {
		TwoPortCalibration cal = calibration();
		Complex d = new Complex(0.1, 0.05);
		cal.loadMeasurements(StandardType.OPEN, StandardType.OPEN, sweep(new Complex(0.9, 0.2), null, null, new Complex(0.8, -0.1)));
		cal.loadMeasurements(StandardType.SHORT, StandardType.SHORT, sweep(new Complex(-0.95, 0.1), null, null, new Complex(-0.9, 0)));
		cal.loadMeasurements(StandardType.LOAD, StandardType.LOAD, sweep(d, new Complex(0.001, 0), new Complex(0.001, 0), d));
		cal.loadMeasurements(StandardType.THRU, StandardType.THRU, sweep(d, new Complex(0.7, 0.3), new Complex(0.7, 0.3), d));
		// Circuits are stored per port and standard and read back with their distances; a slot
		// never set reads back null.
		cal.setCircuit(1, StandardType.OPEN, new ReferencePlaneShift(0.004, 0, false));
		cal.setCircuit(2, StandardType.SHORT, new ReferencePlaneShift(-0.002, 0, false));
		cal.updateTerminations();
		File file = new File(dir, "two.vnacal");
		cal.save(file, false);

		TwoPortCalibration read = new TwoPortCalibration(file);
		assertEquals(file, read.getFile());
		assertArrayEquals(cal.getTerminations(), read.getTerminations());
		assertEquals(0.004, ((ReferencePlaneShift) read.getCircuit(1, StandardType.OPEN)).getDistance());
		assertEquals(-0.002, ((ReferencePlaneShift) read.getCircuit(2, StandardType.SHORT)).getDistance());
		assertNull(read.getCircuit(1, StandardType.SHORT));
		MeasurementResults a = sweep(new Complex(0.2, 0.1), new Complex(0.5, 0.2), new Complex(0.5, 0.2), new Complex(-0.1, 0.3));
		MeasurementResults b = sweep(new Complex(0.2, 0.1), new Complex(0.5, 0.2), new Complex(0.5, 0.2), new Complex(-0.1, 0.3));
		// Both calibrations correct identical sweeps, and after the round trip through the file
		// their results must agree within 1e-3.
		cal.correct(a);
		read.correct(b);
		assertClose(a.s11Records.get(0).gamma, b.s11Records.get(0).gamma, 1e-3);
		assertClose(a.s21Records.get(0).gamma, b.s21Records.get(0).gamma, 1e-3);

		File extended = new File(dir, "extended.vnacal");
		// Setting the second save argument to true adds phi attributes to the file.
		cal.save(extended, true);
		assertTrue(Files.readString(extended.toPath()).contains(" phi=\""));
	}

	@Test
	void blankCalibrationHasNoTerminationsAndReadsBackFromItsFile() throws Exception {
		assertEquals(0, new TwoPortCalibration().getTerminations().length);
		File file = new File(dir, "blank.vnacal");
		// A calibration holding only its default sweep can be saved and read back, and the copy
		// still accepts standards at 2.2 GHz, the first grid point.
		calibration().save(file, false);
		TwoPortCalibration read = new TwoPortCalibration(file);
		Complex[] standards = { new Complex(1, 0), new Complex(-1, 0), new Complex() };
		for (int i = 0; i < 3; i++) {
			MeasurementResults first = new MeasurementResults();
			first.addRecord(new MeasurementRecord(2.2e9, standards[i], S11));
			// Pairs the first three StandardType constants with +1, -1 and 0, so this relies on
			// their order being open, short, load.
			read.loadMeasurements(StandardType.values()[i], null, first);
		}
		read.updateTerminations();
		assertArrayEquals(new SParameter[] { S11 }, read.getTerminations());
	}

	@Test
	void terminationCalibrationAppliesEachCircuitToItsParameterOnly() {
		TerminationCalibration shifts = new TerminationCalibration();
		// The circuit doubles gamma, so 0.1 on S11 becomes 0.2 while S21 keeps its own 0.2.
		shifts.setCircuit(S11, (f, g) -> Complex.scaled(g, 2));
		assertArrayEquals(new SParameter[] { S11 }, shifts.getTerminations());
		MeasurementResults r = sweep(new Complex(0.1, 0), new Complex(0.2, 0), null, null);
		r.s11Records.get(0).gamma = new Complex(0.1, 0);
		r.s21Records.get(0).gamma = new Complex(0.2, 0);
		shifts.correct(r);
		assertEquals(new Complex(0.2, 0), r.s11Records.get(0).gamma);
		assertEquals(new Complex(0.2, 0), r.s21Records.get(0).gamma);
		// Setting a null circuit removes S11 from the terminations.
		shifts.setCircuit(S11, null);
		assertEquals(0, shifts.getTerminations().length);
	}

	@Test
	void standardsAndShiftsTurnTheMeasuredValueIntoTheIdealOne() {
		MeasurementRecord open = new MeasurementRecord(F, new Complex(0, 0.8), S11);
		open.gamma = new Complex(0, 0.8);
		ArrayList<MeasurementRecord> records = new ArrayList<MeasurementRecord>(List.of(open));
		// Built from a record that measured j0.8, the open standard maps j0.8 to +1 and the short
		// maps it to -1; the constructor refuses LOAD and THRU.
		assertClose(new Complex(1, 0), new CalibrationStandard(StandardType.OPEN, records).apply(F, new Complex(0, 0.8)), 1e-12);
		assertClose(new Complex(-1, 0), new CalibrationStandard(StandardType.SHORT, records).apply(F, new Complex(0, 0.8)), 1e-12);
		assertThrows(IllegalArgumentException.class, () -> new CalibrationStandard(StandardType.LOAD, records));
		assertThrows(IllegalArgumentException.class, () -> new CalibrationStandard(StandardType.THRU, records));

		// c / F / 4 is about 0.0306 m at 2.45 GHz.
		double quarter = 299792458.0 / F / 4;
		// a reflection travels the distance twice: a quarter wave turns 1 into -1
		assertClose(new Complex(-1, 0), new ReferencePlaneShift(quarter, 0, false).apply(F, new Complex(1, 0)), 1e-12);
		// With the last argument true the shift is applied once, so a quarter wave turns 1 into j.
		assertClose(new Complex(0, 1), new ReferencePlaneShift(quarter, 0, true).apply(F, new Complex(1, 0)), 1e-12);
		// A -10 dB loss counted twice gives 10^(-20/20) = 0.1; counted once, as with true, it
		// gives 10^(-10/20) = √0.1.
		assertEquals(0.1, new ReferencePlaneShift(0, -10, false).apply(F, new Complex(1, 0)).abs(), 1e-12);
		assertEquals(Math.sqrt(0.1), new ReferencePlaneShift(0, -10, true).apply(F, new Complex(1, 0)).abs(), 1e-12);
	}
}
