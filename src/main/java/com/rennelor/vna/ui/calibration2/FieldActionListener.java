/*
 * Handles Enter in an LcrPanel field by running the field's input verifier first. If the text is
 * rejected, it beeps and leaves the stored values alone; otherwise it commits all three fields and
 * notifies the element.
 */
package com.rennelor.vna.ui.calibration2;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

final class FieldActionListener implements ActionListener {
    private LcrPanel panel;

    FieldActionListener(LcrPanel panel) {
        this.panel = panel;
    }
    
    @Override
    public final void actionPerformed(ActionEvent evt) {
        // Sources that are not JComponents, or that have no verifier, go straight to the commit.
        if (evt.getSource() instanceof JComponent) {
            InputVerifier verifier = ((JComponent)evt.getSource()).getInputVerifier();
            if (verifier != null && !verifier.verify((JComponent)evt.getSource())) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }
        }

        panel.commitValues(true);
    }
}
