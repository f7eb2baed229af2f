/*
 * Input verifier that accepts a text component's contents only if they parse as a double within
 * [min, max] inclusive. While they do not, it keeps focus in the field and beeps.
 */
package com.rennelor.vna.ui.calibration2;

import java.awt.Toolkit;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

public final class RangeInputVerifier extends InputVerifier {
    private double min, max;

    public RangeInputVerifier(double min, double max) {
        this.min = min;
        this.max = max;
    }

    /**
     * -Double.MAX_VALUE is the most negative finite double, so this accepts every finite value but
     * rejects infinities and NaN.
     */
    public RangeInputVerifier() {
        this(-Double.MAX_VALUE, Double.MAX_VALUE);
    }

    @Override
    public final boolean verify(JComponent component) {
        // Only JTextComponent subclasses can be checked; any other component throws
        // ClassCastException.
        JTextComponent field = (JTextComponent)component;
        String text = field.getText();

        double value;

        try {
            value = Double.parseDouble(text);
        } catch (NumberFormatException ex) {
            return false;
        }

        // written so that NaN is rejected as well
        if (!(value >= min) || !(value <= max))
            return false;

        return true;
    }

    @Override
    public final boolean shouldYieldFocus(JComponent component) {
        if (!verify(component)) {
            Toolkit.getDefaultToolkit().beep();
            return false;
        } 

        return true;
    }
}
