/*
 * STAND-IN: a plain stand-in for the two-port VNA on USB HID, which these machines lack. It is
 * not the hardware and not hid4java: it extends hid4java's HidDevice and answers what
 * HidVnaDevice writes, computing each sweep from what the two ports are connected to.
 */
package com.rennelor.vna.stubs;

import com.rennelor.vna.math.Complex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.hid4java.HidDevice;
import org.hid4java.jna.HidDeviceInfoStructure;

import com.sun.jna.WString;

/**
 * Answers a 'W' command with one acknowledgement report and an 'S' sweep command with one record
 * per S-parameter of the channel mask and frequency, then a zero-frequency record, packed into
 * 64-byte input reports. Each port sits behind a fixed error box (directivity, source match and
 * a short cable), so the raw values differ from the true ones until a calibration corrects them.
 */
public class StubVnaDevice extends HidDevice {

	/** What a port can be connected to; THRU joins the two ports. */
	public enum Termination {
		DUT, OPEN, SHORT, LOAD, THRU
	}

	private static final double Z0 = 50.0;

	private final ArrayDeque<byte[]> reports = new ArrayDeque<byte[]>();
	private boolean open;
	private Termination port1 = Termination.DUT;
	private Termination port2 = Termination.DUT;

	/** Every command word received, as "W cmd arg value" or "S mask start stop step". */
	public final List<String> commands = new ArrayList<String>();

	public StubVnaDevice() {
		super(info(), null);
	}

	private static HidDeviceInfoStructure info() {
		HidDeviceInfoStructure info = new HidDeviceInfoStructure();
		info.path = "stand-in";
		info.vendor_id = (short) 0x10C4;
		info.product_id = (short) 0x8B96;
		info.release_number = 0x0102;
		info.serial_number = new WString("SIM-0001");
		info.manufacturer_string = new WString("RenneLor");
		info.product_string = new WString("VNA stand-in");
		return info;
	}

	/** Connects port 1 and port 2; THRU on either joins both. */
	public synchronized void connect(Termination p1, Termination p2) {
		port1 = p1;
		port2 = p2;
	}

	@Override
	public synchronized boolean open() {
		open = true;
		return true;
	}

	@Override
	public synchronized boolean isOpen() {
		return open;
	}

	@Override
	public synchronized void close() {
		open = false;
		reports.clear();
	}

	@Override
	public String getLastErrorMessage() {
		return open ? null : "Device is closed";
	}

	@Override
	public synchronized int write(byte[] data, int len, byte reportId) {
		if (!open)
			return -1;
		int cmd = data[2];
		if (cmd == 'W') {
			int value = (data[5] & 255) | (data[6] & 255) << 8 | (data[7] & 255) << 16 | (data[8] & 255) << 24;
			commands.add("W " + data[3] + " " + data[4] + " " + value);
			System.out.println("stand-in: command " + data[3] + ", value 0x" + Integer.toHexString(value));
			byte[] ack = new byte[64];
			ack[0] = 1;
			ack[1] = (byte) 0xC0;
			reports.add(ack);
		} else if (cmd == 'S') {
			int mask = data[3] & 255;
			int start = u16(data, 5), stop = u16(data, 7), step = u16(data, 9);
			commands.add("S " + mask + " " + start + " " + stop + " " + step);
			sweep(mask, start, stop, step);
		}
		return len + 1;
	}

	@Override
	public synchronized int read(byte[] buffer, int timeoutMillis) {
		if (!open)
			return -1;
		byte[] report = reports.poll();
		if (report == null)
			return 0;
		System.arraycopy(report, 0, buffer, 0, 64);
		return 64;
	}

	private static int u16(byte[] data, int at) {
		return (data[at] & 255) | (data[at + 1] & 255) << 8;
	}

	private void sweep(int mask, int start, int stop, int step) {
		ArrayList<Byte> bytes = new ArrayList<Byte>();
		for (int mhz = start; mhz <= stop && step > 0; mhz += step) {
			Complex[] s = measured(mhz * 1e6);
			// index 0..3 is S11, S21, S12, S22, the order of the mask bits
			for (int i = 0; i < 4; i++)
				if ((mask & (1 << i)) != 0)
					record(bytes, i, mhz, s[i]);
		}
		record(bytes, 0, 0, new Complex(1, 0));
		for (int at = 0; at < bytes.size(); at += 62) {
			int count = Math.min(62, bytes.size() - at);
			byte[] report = new byte[64];
			report[0] = 1;
			report[1] = (byte) ((at == 0 ? 0x80 : 0) | (at + count == bytes.size() ? 0x40 : 0) | count);
			for (int i = 0; i < count; i++)
				report[2 + i] = bytes.get(at + i);
			reports.add(report);
		}
	}

	private static void record(List<Byte> out, int index, int mhz, Complex value) {
		int power = (int) Math.round(Math.max(-300.0, 20 * Math.log10(value.abs())) * 100);
		int phase = (int) Math.round(Math.toDegrees(value.getPhase()) * 100);
		int[] fields = { mhz, power, phase };
		out.add((byte) index);
		out.add((byte) 0);
		for (int f : fields) {
			out.add((byte) f);
			out.add((byte) (f >> 8));
		}
	}

	/** The true S-parameters S11, S21, S12, S22 of what is connected, at the given frequency. */
	public synchronized Complex[] actual(double hz) {
		if (port1 == Termination.THRU || port2 == Termination.THRU)
			return new Complex[] { new Complex(), new Complex(1, 0), new Complex(1, 0), new Complex() };
		Complex[] dut = dut(hz);
		if (port1 == Termination.DUT && port2 == Termination.DUT)
			return dut;
		// a port left on the DUT sees its input with the far side in 50 ohm
		return new Complex[] { reflection(port1, dut[0]), new Complex(), new Complex(), reflection(port2, dut[3]) };
	}

	/** A series R-L-C between the ports: 5 ohm, 10 nH, resonant at 2.45 GHz. */
	private static Complex[] dut(double hz) {
		double w = 2 * Math.PI * hz;
		double l = 10e-9, c = 1 / (Math.pow(2 * Math.PI * 2.45e9, 2) * l);
		Complex z = new Complex(5.0, w * l - 1 / (w * c));
		Complex d = Complex.sum(z, new Complex(2 * Z0, 0));
		Complex t = Complex.quotient(new Complex(2 * Z0, 0), d);
		Complex r = Complex.quotient(z, d);
		return new Complex[] { r, t, t.copy(), r.copy() };
	}

	private static Complex reflection(Termination t, Complex dutInput) {
		switch (t) {
		case OPEN:
			return new Complex(1, 0);
		case SHORT:
			return new Complex(-1, 0);
		case LOAD:
			return new Complex();
		default:
			return dutInput;
		}
	}

	/** What the receivers see: the actual two-port between the error boxes of the two ports. */
	public synchronized Complex[] measured(double hz) {
		Complex[] s = actual(hz);
		Complex[] box1 = errorBox(hz, 0.05, 0.08);
		Complex[] box2 = errorBox(hz, -0.04, 0.06);
		// box 2 faces the DUT with its source-match side
		Complex[] box2r = { box2[3], box2[2], box2[1], box2[0] };
		return cascade(box1, cascade(s, box2r));
	}

	/** S11, S21, S12, S22 of a port's error box: directivity, a 3 cm cable, source match. */
	private static Complex[] errorBox(double hz, double directivity, double match) {
		Complex cable = Complex.fromPolar(0.95, -2 * Math.PI * hz * 0.03 / 3e8);
		return new Complex[] { new Complex(directivity, 0.02), cable, cable.copy(), new Complex(match, -0.03) };
	}

	/** Joins a's port 2 to b's port 1; arrays hold S11, S21, S12, S22. */
	private static Complex[] cascade(Complex[] a, Complex[] b) {
		Complex d = new Complex(1, 0).subtract(Complex.product(a[3], b[0]));
		Complex s11 = Complex.sum(a[0], Complex.product(a[2], a[1]).multiply(b[0]).divide(d));
		Complex s21 = Complex.product(a[1], b[1]).divide(d);
		Complex s12 = Complex.product(a[2], b[2]).divide(d);
		Complex s22 = Complex.sum(b[3], Complex.product(b[1], b[2]).multiply(a[3]).divide(d));
		return new Complex[] { s11, s21, s12, s22 };
	}
}
