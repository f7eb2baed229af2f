package com.rennelor.vna.comm;

import com.rennelor.vna.RfMath;
import com.rennelor.vna.VnaDevice;
import com.rennelor.vna.data.SweepFile;
import com.rennelor.vna.measurement.MeasurementRecord;
import com.rennelor.vna.measurement.MeasurementResults;
import com.rennelor.vna.measurement.SParameter;

import java.io.IOException;

import lombok.SneakyThrows;

import org.hid4java.HidDevice;
import org.hid4java.HidManager;
import org.hid4java.HidServices;
import org.hid4java.HidServicesListener;
import org.hid4java.event.HidServicesEvent;

/**
 * Driver for one VNA on USB HID. It opens a matching device at construction and then follows
 * attach and detach events. Synchronized methods guard the connection state, and the busy flag
 * lets only one command or sweep run at a time.
 */
public final class HidVnaDevice implements VnaDevice, HidServicesListener {
    private HidServices services;
    private HidDevice device;
    private boolean open;
    private boolean configured;
    private RfMath info;
    private String serial;
    
    // device configuration
    private int power = 0;
    private int bandwidth = 2;
    private int averages = 4;
    
    // currently busy with operation
    private boolean busy;
    
    // calibrated or raw data output
    private boolean calibrated = true;
    
    // sweep measuremnt selection
    private int channelMask;
    private int flags;
    private int startFreq;
    private int stopFreq;
    private int stepFreq;
    
    // data collection
    private HidReportStream reader;
    /**
     * The sweep and command paths share this buffer, so it is only touched while the busy flag is
     * held.
     */
    private byte[] packet = new byte[64];
    
    public HidVnaDevice() {
        // listen for changes to the set of available USB devices
        services = HidManager.getHidServices();
        services.addHidServicesListener(this);
        
        // get the initial state of the device if already attached
        synchronized (this) {
            // do not connect if already opened
            if (open) return;
            
            // get a reference to our device if attached
            HidDevice hdev = services.getHidDevice(0x10C4, 0x8B96, null);
            // Vendor 0x10C4 and product 0x8B96 are the same ids that hidDeviceAttached checks.
            if (hdev != null) {
                System.out.println(hdev);
                
                // check if device is open
                open = hdev.isOpen();
                // The device may already be open, so open() is only called when it is not.
                if (!open) {
                    open = hdev.open();
                }
                
                // finish configuring if opened
                if (open) {
                    device = hdev;
                    configureDevice();
                }
            } else {
                resetState();
            }
        }
    }
    
    private void resetState() {
        if (open) System.out.println("Device Closed");
        configured = false;
        open = false;
        device = null;
    }

    /**
     * The listener is removed even when no device is open. A closed instance then ignores later
     * attachments.
     */
    public synchronized void close() {
        if (open) {
            device.close();
            resetState();    
        }
        services.removeHidServicesListener(this);
    }
    
    public boolean isOpen() {
        return open;
    }
    
    /**
     * close() both closes the device and unregisters the listener.
     */
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }
    
    // get the results from a sweep measurement
    
    public MeasurementResults getSweep() {
        // wait to acquire access to the device
        if (!acquire(true)) return null;
        
        MeasurementResults results = null;
        // The original priority is restored in finally, even if reading records throws.
        int priority = Thread.currentThread().getPriority();
        // raise thread priority while the sweep runs
        Thread.currentThread().setPriority(priority < Thread.MAX_PRIORITY ? priority + 1 : Thread.MAX_PRIORITY);
        // Stale reports are drained before reset. The first-report check then applies to the sweep
        // reply and not to leftover input.
        try {
            // clear out any input reports first
            drainInput(true);
            
            // reset the report stream
            reader.reset();
            
            // send out sweep measurment command at the configured parameters
            // header
            packet[0] = (byte)0xC0;
            // With the 0x0A flag bits OR'd in below, byte 0 goes out as 0xCA.
            packet[1] = (byte)'>';
            packet[2] = 'S';
            
            // parameters
            packet[3] = (byte)channelMask;
            packet[4] = (byte)flags;
            // Frequencies are sent as 16-bit little-endian values, and only the low 16 bits are
            // kept. For example, 2200 (0x0898) becomes the bytes 0x98, 0x08.
            packet[5] = (byte)startFreq;
            packet[6] = (byte)(startFreq >> 8);
            packet[7] = (byte)stopFreq;
            packet[8] = (byte)(stopFreq >> 8);
            packet[9] = (byte)stepFreq;
            packet[10] = (byte)(stepFreq >> 8);
            
            // set the command flag bits
            packet[0] |= 0x0A;
            
            // transmit the command
            device.write(packet, 63, (byte)1);
    
            // read in the result records
            reader.setTimeout(2000);
            // Records are read until one with zero frequency. If that terminator is the only
            // record, results stays null.
            for (;;) {
                // read next measurement (terminates with a zero-frequency record)
                MeasurementRecord rec = new MeasurementRecord(reader);
                if (rec.frequency == 0) break;
                if (results == null) {
                    results = new MeasurementResults();
                }
                results.addRecord(rec);
            }
        } finally {
            Thread.currentThread().setPriority(priority);
            release();
        }
        
        // create source information placeholder
        if (results != null) {
            // These values are the MHz values that configure sets, scaled by 1e6.
            SweepFile info = new SweepFile();
            info.minFreq = startFreq * 1e6;
            info.maxFreq = stopFreq * 1e6;
            info.stepFreq = stepFreq * 1e6;
            info.attenuation = averages;
            info.sourcePower = bandwidth;
            info.model = this.info.model;
            info.serial = this.info.serial;
            info.version = this.info.version;
            results.instrument = info;
        }
        
        return results;
    }
    
    // convenience function to configure the next sweep

    public void configure(
        boolean useCalibration,
        int start, int stop, int step,
        SParameter... params)
    {
        channelMask = SParameter.combineMasks(params);
        flags = 0x00;
        // Bit 0x02 in flags selects calibrated output.
        calibrated = useCalibration;
        if (calibrated) flags |= 0x02;
        startFreq = start;
        stopFreq = stop;
        stepFreq = step;
    }
    
    // wait for access to use the device
    
    private synchronized boolean acquire(boolean wait) {
        while (busy) {
            try {
                wait();
            } catch (InterruptedException e) {
                // An interrupted wait returns false, and callers then skip the operation without
                // sending anything.
                e.printStackTrace();
                return false;
            }
        }
        busy = true;
        return true;
    }
    
    // release access to use the device
    
    private synchronized void release() {
        // Wakes one thread blocked in acquire.
        busy = false;
        notify();
    }
    
    // send a generic command
    
    @SneakyThrows
    private void sendCommand(int cmd, int arg1, int arg2) {
        // wait to acquire access to the device
        if (!acquire(true)) return;
        
        // Release happens in finally, so a failed write or a missing acknowledgement does not
        // leave the device busy.
        try {
            // clear out all pending USB input reports
            drainInput(false);
            
            // send configuration command with given parameters
            // header
            packet[0] = (byte)0xC0;
            packet[1] = (byte)'>';
            packet[2] = 'W';
            
            // parameters
            packet[3] = (byte)cmd;
            packet[4] = (byte)arg1;
            packet[5] = (byte)arg2;
            packet[6] = (byte)(arg2 >> 8);
            packet[7] = (byte)(arg2 >> 16);
            packet[8] = (byte)(arg2 >> 24);
            packet[9] = 0;
            packet[10] = 0;
            packet[0] |= 0x0A;
            device.write(packet, 63, (byte)1);
    
            // read acknowledgement
            int len = device.read(packet, 2000);
            // A timeout (0) and an error (-1) both count as no acknowledgement. SneakyThrows lets
            // this exception escape without a throws clause.
            if (len <= 0) throw new IOException("No acknowledgment from device");
            
        } finally {
            release();
        }
    }
    
    // clear the input buffers for the next operation
    
    @SneakyThrows
    private void drainInput(boolean checkConfigured) {
        // throw an exception to avoid writing before opening
        if (!open) throw new HidException("Device not open");
        
        // throw an exception failing to set up the connection properly
        if (checkConfigured && !configured) throw new HidException("Device not configured");
    
        // Reads with a 10 ms timeout until nothing arrives. An error (-1) also ends the loop.
        int len;
        do {
            len = device.read(packet, 10);
        } while (len > 0);
    }
    
    // set the generator power

    private void applyPower(int gain) throws IOException {
        // The value is stored after sending, so getPower reports only a gain the device took.
        sendCommand(1, 0x02, gain);
        this.power = gain;
    }
    
    public void setPower(int gain) {
        try {
            applyPower(gain);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public int getPower() {
        return power;
    }
    
    // set the averaging and bandwidth parameters

    public void setAveraging(int bandwidth, int averaging) {
        this.bandwidth = bandwidth;
        this.averages = averaging;
        // Both values are packed into one word, bandwidth in bits 0-7 and averaging in bits 8-15.
        // For example, bandwidth 2 and averaging 4 give 0x0402.
        sendCommand(2, 0x02, (bandwidth & 0xFF) | ((averaging & 0xFF) << 8));
    }

    private void configureDevice() {
        // get the device serial number
        serial = device.getSerialNumber();
        
        int releaseNumber = device.getReleaseNumber();
        // High and low bytes of the release number are printed in hex. For example, 0x0102 becomes
        // "1.2".
        String version = Integer.toHexString(releaseNumber / 256) + "." + Integer.toHexString(releaseNumber % 256);
        info = new RfMath(device.getProduct(), version, serial);
        
        // create the report stream reader for reading measurment results
        reader = new HidReportStream(device, 1);
        
        // set the default configuration for the device
        try {
            applyPower(power);
            setAveraging(bandwidth, averages);
            
            // device is configured and ready for use
            System.out.println("Device Configured");
            // This is set only after both commands succeed. sendCommand drains without the
            // configured check, so these commands can run before this point.
            configured = true;
        } catch (IOException e) {
            // On failure configured stays false, and getSweep refuses to run until a later attach
            // configures the device.
            e.printStackTrace();
        }
    }
    
    // handle attaching and detaching from the USB

    public synchronized void hidDeviceAttached(HidServicesEvent event) {
        HidDevice hdev = event.getHidDevice();
        // Only one matching device is used. Further matches are ignored while one is open.
        if (hdev.getVendorId() == 0x10C4 && hdev.getProductId() == 0x8B96) {
            if (!open) {
                System.out.println("hidDeviceAttached: " + event);
                
                // try to connect to the device
                open = hdev.isOpen();
                if (!open) {
                    open = hdev.open();
                }
                
                if (open) {
                    device = hdev;
                    configureDevice();
                }
            }
        }
    }
    
    public synchronized void hidDeviceDetached(HidServicesEvent event) {
        // handle the device being detached
        if (event.getHidDevice().equals(device)) {
            System.out.println("hidDeviceDetached: " + event);
            resetState();
        }
    }
    
    // signal failure on the device

    public synchronized void hidFailure(HidServicesEvent event) {
        if (event.getHidDevice().equals(device)) {
            System.out.println("hidFailure: " + event);
            resetState();
        }
    }

    public RfMath getInfo() {
        // Returns null while no device is open.
        return open ? info : null;
    }
}
