/*
 * Exercises HidVnaDevice against StubVnaDevice, which records every command string it is sent and
 * answers sweeps with known values. Each test attaches a fresh stub through a HidServicesEvent and
 * closes the device afterwards, and attaching alone sends two configuration writes. The tests
 * cover sweep commands and decoded records, the settings and about windows, unplugging, a device
 * that never answers, and HidReportStream, which joins 64-byte reports into one byte stream.
 */
package com.rennelor.vna.comm;

import static com.rennelor.vna.Gui.*;
import static com.rennelor.vna.measurement.SParameter.*;
import static org.junit.jupiter.api.Assertions.*;

import com.rennelor.vna.RfMath;
import com.rennelor.vna.math.Complex;
import com.rennelor.vna.measurement.MeasurementRecord;
import com.rennelor.vna.measurement.MeasurementResults;
import com.rennelor.vna.stubs.StubVnaDevice;
import com.rennelor.vna.stubs.StubVnaDevice.Termination;
import com.rennelor.vna.ui.AboutDialog;
import com.rennelor.vna.ui.source.SourceConfigPanel;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.text.JTextComponent;

import org.hid4java.event.HidServicesEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HidVnaDeviceTest {

	private StubVnaDevice stub;
	private HidVnaDevice vna;

	@BeforeEach
	void plugIn() {
		stub = new StubVnaDevice();
		vna = new HidVnaDevice();
		vna.hidDeviceAttached(new HidServicesEvent(stub));
	}

	@AfterEach
	void close() {
		vna.close();
	}

	/**
	 * Newest command the stub received.
	 */
	private String lastCommand() {
		return stub.commands.get(stub.commands.size() - 1);
	}

	/**
	 * Expects the 101 points of a 2200–2700 MHz sweep in 5 MHz steps. Each record's power in dB
	 * and phase in degrees must match the stub's measured value within 0.006, picked by index 0 to
	 * 3 for S11, S21, S12, S22.
	 */
	private static void assertRecords(List<MeasurementRecord> records, StubVnaDevice stub, int index) {
		assertEquals(101, records.size());
		for (MeasurementRecord r : records) {
			Complex expected = stub.measured(r.frequency)[index];
			assertEquals(RfMath.toDecibels(expected.abs()), r.power, 0.006);
			assertEquals(Math.toDegrees(expected.getPhase()), r.phase, 0.006);
		}
	}

	@Test
	void attachOpensAndConfiguresPowerAndAveraging() {
		assertTrue(vna.isOpen());
		// Attaching alone sends exactly these two writes, in this order.
		assertEquals(List.of("W 1 2 0", "W 2 2 " + 0x0402), stub.commands);
	}

	@Test
	void sweepReadsAllFourParametersAndFollowsWhatIsConnected() throws IOException {
		vna.configure(false, 2200, 2700, 5, S11, S21, S12, S22);
		MeasurementResults r = vna.getSweep();
		// The second field is 15 with four parameters requested, and 1 with S11 alone in the next
		// test.
		assertEquals("S 15 2200 2700 5", lastCommand());
		assertRecords(r.s11Records, stub, 0);
		assertRecords(r.s21Records, stub, 1);
		assertRecords(r.s12Records, stub, 2);
		assertRecords(r.s22Records, stub, 3);
		assertEquals("VNA stand-in", r.instrument.model);

		stub.connect(Termination.OPEN, Termination.SHORT);
		r = vna.getSweep();
		assertRecords(r.s11Records, stub, 0);
		assertRecords(r.s22Records, stub, 3);
		// With an open and a short on the ports, S21 power reads -300 dB.
		assertEquals(-300.0, r.s21Records.get(0).power);
	}

	@Test
	void configureSendsTheRequestedRangeAndAsksForRawOrCalibratedOutput() throws IOException {
		List<Byte> flags = new ArrayList<Byte>();
		// Captures byte 4 of every write whose byte 2 is 'S', the sweep command.
		StubVnaDevice watched = new StubVnaDevice() {
			@Override
			public synchronized int write(byte[] data, int len, byte reportId) {
				if (data[2] == 'S')
					flags.add(data[4]);
				return super.write(data, len, reportId);
			}
		};
		HidVnaDevice other = new HidVnaDevice();
		other.hidDeviceAttached(new HidServicesEvent(watched));
		other.configure(false, 1000, 1100, 10, S11);
		MeasurementResults r = other.getSweep();
		assertEquals("S 1 1000 1100 10", watched.commands.get(watched.commands.size() - 1));
		// 1000 to 1100 MHz in 10 MHz steps is 11 points, and maxFreq is kept in Hz: 1.1e9.
		assertEquals(11, r.s11Records.size());
		assertEquals(1.1e9, r.instrument.maxFreq);
		other.configure(true, 1000, 1100, 10, S11);
		other.getSweep();
		// Raw output (false) sends flag 0 and calibrated output (true) sends 2.
		assertEquals(List.of((byte) 0, (byte) 2), flags);
		other.close();
	}

	@Test
	void lowPowerSendsAveragingAndMeasuresOnlyS11AndS21() throws IOException {
		vna.setAveraging(-4, 15);
		// setAveraging sends its word at once, before any sweep.
		assertEquals("W 2 2 " + 0x0FFC, lastCommand());
		vna.configure(false, 2200, 2700, 5, S11, S21);
		MeasurementResults r = vna.getSweep();
		assertEquals(101, r.s11Records.size());
		assertEquals(101, r.s21Records.size());
		// With only S11 and S21 requested, the other two lists stay empty.
		assertTrue(r.s12Records.isEmpty() && r.s22Records.isEmpty());
	}

	@Test
	void settingsApplySendsThePowerWordAndCloseHidesTheWindow() {
		JFrame[] frame = new JFrame[1];
		onEdt(() -> {
			// The four combo boxes are set to indices 1, 10, 6 and 2.
			frame[0] = new SourceConfigPanel(vna).createFrame();
			frame[0].setVisible(true);
			List<JComboBox> boxes = find(frame[0], JComboBox.class);
			boxes.get(0).setSelectedIndex(1);
			boxes.get(1).setSelectedIndex(10);
			boxes.get(2).setSelectedIndex(6);
			boxes.get(3).setSelectedIndex(2);
		});
		click(frame[0], "Apply");
		// The expected word puts the fourth box's 2 at bit 13, the second's 10 at bit 6, the
		// third's 6 at bit 2 and the first's 1 in bit 0: 16384 + 640 + 24 + 1 = 17049.
		assertEquals("W 1 2 " + (2 << 13 | 10 << 6 | 6 << 2 | 1), lastCommand());
		onEdt(() -> {
			// A freshly built panel for the same device shows the applied indices.
			List<JComboBox> shown = find(new SourceConfigPanel(vna), JComboBox.class);
			assertEquals(List.of(10, 6, 2), List.of(shown.get(1).getSelectedIndex(), shown.get(2).getSelectedIndex(),
					shown.get(3).getSelectedIndex()));
		});
		// Close only hides the frame, so the test disposes it itself.
		click(frame[0], "Close");
		assertFalse(frame[0].isVisible());
		onEdt(frame[0]::dispose);
	}

	@Test
	void aboutShowsTheDeviceModelSerialAndBuild() {
		onEdt(() -> {
			AboutDialog about = new AboutDialog();
			about.updateDeviceInfo(vna);
			assertTrue(find(about, JTextComponent.class).stream().anyMatch(t -> t.getText()
					.equals("Connected Device:\nModel: VNA stand-in\nSerial Number: SIM-0001\nBuild Number: 1.2")));
			about.dispose();
		});
	}

	@Test
	void unpluggedDeviceFailsTheSweepUntilPluggedInAgain() throws IOException {
		vna.configure(false, 2200, 2700, 5, S11);
		// Detaching closes the device, and sweeps fail with "Device not open" until it is attached
		// again; the earlier configure still holds afterwards without being repeated.
		vna.hidDeviceDetached(new HidServicesEvent(stub));
		assertFalse(vna.isOpen());
		HidException lost = assertThrows(HidException.class, vna::getSweep);
		assertEquals("Device not open", lost.getMessage());
		vna.hidDeviceAttached(new HidServicesEvent(stub));
		assertEquals(101, vna.getSweep().s11Records.size());
	}

	@Test
	void noAcknowledgementLeavesTheDeviceUnconfigured() {
		StubVnaDevice silent = new StubVnaDevice() {
			@Override
			public synchronized int read(byte[] buffer, int timeoutMillis) {
				// Every read returns 0, so no reply ever comes; the device still opens but stays
				// unconfigured, and getSweep fails.
				return 0;
			}
		};
		HidVnaDevice other = new HidVnaDevice();
		other.hidDeviceAttached(new HidServicesEvent(silent));
		assertTrue(other.isOpen());
		HidException ex = assertThrows(HidException.class, other::getSweep);
		assertEquals("Device not configured", ex.getMessage());
		other.close();
	}

	/** A device that hands out the given reports, then nothing. */
	private static HidReportStream reports(byte[]... reports) {
		// The queue is shared by all reads; once it is empty, read returns 0, which the stream
		// reports as "Read timeout".
		ArrayDeque<byte[]> queue = new ArrayDeque<byte[]>(List.of(reports));
		StubVnaDevice device = new StubVnaDevice() {
			@Override
			public synchronized int read(byte[] buffer, int timeoutMillis) {
				byte[] next = queue.poll();
				if (next == null)
					return 0;
				System.arraycopy(next, 0, buffer, 0, 64);
				return 64;
			}
		};
		// 1 is the report id the stream accepts; a report with id 2 below is rejected.
		return new HidReportStream(device, 1);
	}

	/**
	 * Byte 0 holds the report id, byte 1 the state flags OR'd with the payload length (62 bytes at
	 * most here), and the payload starts at byte 2.
	 */
	private static byte[] report(int id, int state, int... payload) {
		byte[] r = new byte[64];
		r[0] = (byte) id;
		r[1] = (byte) (state | payload.length);
		for (int i = 0; i < payload.length; i++)
			r[2 + i] = (byte) payload[i];
		return r;
	}

	@Test
	void reportStreamJoinsReportsAndRejectsBadOnes() throws IOException {
		// Here 0x80 starts a message, 0x40 ends it and 0xC0 does both; the two reports join into
		// 1, 2, 3.
		HidReportStream joined = reports(report(1, 0x80, 1, 2), report(1, 0x40, 3));
		assertArrayEquals(new byte[] { 1, 2, 3 }, joined.readAllBytes());

		IOException wrongId = assertThrows(IOException.class, () -> reports(report(2, 0xC0, 1)).read());
		assertEquals("Invalid report format", wrongId.getMessage());
		// A closing report with no opening one fails, and so does a new opening report before the
		// open message has ended.
		assertThrows(IOException.class, () -> reports(report(1, 0x40, 1)).read());
		HidReportStream secondFirst = reports(report(1, 0x80, 1), report(1, 0xC0, 2));
		secondFirst.read();
		assertThrows(IOException.class, secondFirst::read);
		IOException timeout = assertThrows(IOException.class, () -> reports().read());
		assertEquals("Read timeout", timeout.getMessage());
	}

	@Test
	void shortRecordStreamFailsTheRecord() {
		// Three payload bytes are too few for a MeasurementRecord, which fails with "Unexpected
		// end of stream".
		HidReportStream stream = reports(report(1, 0xC0, 0, 0, 0x98));
		IOException ex = assertThrows(IOException.class, () -> new MeasurementRecord(stream));
		assertEquals("Unexpected end of stream", ex.getMessage());
	}
}
