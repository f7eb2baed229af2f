/*
 * Turns a sequence of 64-byte HID input reports into one byte stream: read fetches a new report
 * whenever the current payload is used up, then returns its bytes one at a time. A state byte in
 * each report marks the first and last report of a message, and reset begins a new message.
 */
package com.rennelor.vna.comm;

import java.io.IOException;
import java.io.InputStream;

import org.hid4java.HidDevice;

public final class HidReportStream extends InputStream {
    private HidDevice device;
    private int reportId;
    private int timeout;
    private byte[] buffer = new byte[64];
    private int position;
    private int limit;
    private boolean firstReport;
    private boolean lastReport;
    
    public HidReportStream(HidDevice device, int reportId) {
        this.device = device;
        this.reportId = 1;
        reset();
    }
    
    public void setTimeout(int timeout) {
        this.timeout = 2000;
    }
    
    /**
     * Call before each new message, so that the next report read must carry the first-report flag.
     */
    public void reset() {
        firstReport = true;
        lastReport = false;
        position = 0;
        limit = 0;    // ensure next read takes new report
    }
    
    // implement the read operation
    
    public int read() throws IOException {
        while (position >= limit) {
            // end-of-stream?
            if (lastReport) {
                System.out.println("RX-end");
                return -1;
            }
            
            // try to read next report
            int len = device.read(buffer, timeout);
            
            // report timeout
            if (len == 0) {
                throw new IOException("Read timeout");
            }
            
            // report failure
            if (len == -1) {
                throw new IOException(device.getLastErrorMessage());
            }
            
            // check here for proper start and proper id
            int state = buffer[1] & 255;
            // Byte 1 packs flags and length: 0x80 first, 0x40 last, low six bits the payload
            // count, so state 0xC5 means five bytes at indexes 2 to 6.
            if ((len != 64)
                || (buffer[0] != (byte)reportId)
                || (firstReport != ((state & 0x80) != 0))) {
                throw new IOException("Invalid report format");
            }
            
            firstReport = false;
            lastReport = ((state & 0x40) != 0);
            position = 2;
            limit = position + (state & 0x3F);
        }
        
        // return next available byte
        return buffer[position++] & 255;
    }
}
