package com.rennelor.vna;

import com.rennelor.vna.math.Complex;
import com.rennelor.vna.measurement.MeasurementRecord;
import com.rennelor.vna.measurement.MeasurementResults;
import com.rennelor.vna.measurement.SParameter;

/**
 * A fake VnaDevice for demo purposes. It generates some data based on
 * trigonometric functions, then randomizes the limits for those functions
 * changing the shape of the resulting curves considerably. The effect is a
 * sort of random curves that resemble the traces of a VNA. Random variations
 * are applied for more natural curves, and the visibility of each S-parameter
 * can be controlled.
 */
public final class MockVnaDevice implements VnaDevice {

    /**
     * Current value of each curve parameter; every entry stays within plus or minus limits[i].
     */
    private double[] state = new double[8];

    /**
     * Per-parameter drift added to state on each sweep; starts at zero.
     */
    private double[] velocity = new double[8];

    /**
     * Bound per state entry: 0 and 1 are amplitudes, 2 and 3 phase offsets in radians, 4 and 5
     * multiply the frequency inside sin, 6 and 7 scale S21 and S12.
     */
    private double[] limits = new double[] { 0.71, 0.71, 2 * Math.PI, 2
            * Math.PI, 1.282282715750936E-8, 1.282282715750936E-8, 1.0, 1.00 };

    /**
     * 2200f * 1e6 gives 2.2e9 Hz.
     */
    private double startFrequency = 2200f * 1e6;

    private double stopFrequency = 2700f * 1e6;

    /**
     * 5 MHz steps from 2.2 GHz to 2.7 GHz inclusive give 101 points; all values are whole numbers,
     * so the double sum stays exact.
     */
    private double frequencyStep = 5f * 1e6;
    
    private boolean s11Enabled = true;
    private boolean s12Enabled = false;
    private boolean s21Enabled = true;
    private boolean s22Enabled = false;

    public MockVnaDevice() {
        // Each parameter starts at a uniform random value within its bound.
        for (int i = state.length - 1; i >= 0; i--) {
            state[i] = (Math.random() * 2 * limits[i] - limits[i]);
        }
    }

    /**
     * Calibration and range arguments are ignored and the frequency range is reset. Parameters can
     * only be switched on, so any not listed keep their previous flag.
     */
    @Override
    public void configure(boolean useCalibration, int start,
            int stop, int step, SParameter... sParameters) {
        startFrequency = 2200f * 1e6;
        stopFrequency = 2700f * 1e6;
        frequencyStep = 5f * 1e6;
        for (SParameter parameter : sParameters) {
            switch (parameter) {
                case S11:
                    s11Enabled = true;
                    break;
                case S12:
                    s12Enabled = true;
                    break;
                case S21:
                    s21Enabled = true;
                    break;
                case S22:
                    s22Enabled = true;
                    break;
            }
        }
    }

    /**
     * Generate some data based on trigonometric functions, then randomize the
     * limits for those functions changing the shape of the resulting curves
     * considerably. The effect is a sort of random curve that resembles the
     * traces of a VNA.
     */
    @Override
    public synchronized MeasurementResults getSweep() {
        MeasurementResults results = new MeasurementResults();
        for (int i = state.length - 1; i >= 0; i--) {
            // Damped random walk: velocity keeps 90% each sweep and gains a kick of at most 0.5%
            // of the bound.
            velocity[i] = velocity[i] * 0.9 + (Math.random() - 0.5) * (0.01 * limits[i]);
            state[i] += velocity[i];
            // Clamp at the bound and reverse at half speed so the curve bounces off the limit.
            if (state[i] > limits[i]) {
                state[i] = limits[i];
                velocity[i] *= -0.5;
            } else if (state[i] < -limits[i]) {
                state[i] = -limits[i];
                velocity[i] *= -0.5;
            }
        }
        // The stop frequency is included.
        for (double frequency = startFrequency; frequency <= stopFrequency; frequency += frequencyStep) {
            // S11 is computed even when disabled because S21 is derived from its magnitude. Each
            // part is bounded by 0.71, so |S11| stays at about 1.004 or below.
            Complex s11 = new Complex(state[0] * Math.sin(state[2] + frequency
                    * state[4]), state[1]
                    * Math.sin(state[3] + frequency * state[5]));
            if (s11Enabled) {
                MeasurementRecord record = new MeasurementRecord(frequency,
                        s11,
                        SParameter.S11);
                results.addRecord(record);
            }
             // Simulated
             // [amplitude-complement] [phase-difference]

             final double phase1 = (state[3] + frequency*state[5]);
             // S21 magnitude is the complement 1 - |S11|, scaled by state[6].
             Complex s21 = Complex.fromPolar(1-s11.abs(), phase1).scale(state[6]);

            if (s21Enabled) {
                MeasurementRecord record = new MeasurementRecord(frequency,
                        s21,
                        SParameter.S21);
                results.addRecord(record);
            }
            // Same as S11 but with the frequency factors state[4] and state[5] swapped.
            Complex s22 = new Complex(state[0] * Math.sin(state[2] + frequency
                    * state[5]), state[1]
                    * Math.sin(state[3] + frequency * state[4]));
            if (s22Enabled) {
                MeasurementRecord record = new MeasurementRecord(frequency,
                        s22,
                        SParameter.S22);
                results.addRecord(record);
            }

             // Simulated
             // [amplitude-complement] [phase-difference]

            // use final S22 value for S12
            final double phase2 = (state[3] - frequency*state[5]);
            // S12 mirrors S21 using S22, with a phase that turns the opposite way as frequency
            // rises.
            Complex s12 = Complex.fromPolar(1-s22.abs(), phase2).scale(state[7]);

            if (s12Enabled) {
                MeasurementRecord record = new MeasurementRecord(frequency,
                        s12,
                        SParameter.S12);
                results.addRecord(record);
            }
        }
        // Paces sweeps at 100 ms; an interrupt just ends the wait early.
        try {
            Thread.sleep(100);
        } catch (InterruptedException ex) {
        }
        return results;
    }

    @Override
    public void close() {
    }

    @Override
    public RfMath getInfo() {
        // Fixed identity reported for the mock device.
        return new RfMath("Mock-VNA", "1.0", "0000-0000-0000-0000"); 
    }
}
