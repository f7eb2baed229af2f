/*
 * Circuit list entry labelled as the analyzer's generator and drawn from sheet cell (2, 0). It
 * cannot be removed, switched off or moved; it only allows adding components below it. It
 * contributes no transform, returning null from getCircuit, and its refresh does nothing.
 */
package com.rennelor.vna.ui.calibration2;

import com.rennelor.vna.Transform;

import javax.swing.JLabel;

public final class GeneratorPanel extends CircuitComponentPanel {
    private static final long serialVersionUID = -7471644990768035519L;

    public GeneratorPanel(MatchingCircuitPanel pnlList) {
        super(CircuitComponentPanel.getCircuitImage(2, 0, false), CircuitComponentPanel.getCircuitImage(2, 0, true), pnlList);

        disableRemove(false);
        setAllowAddBelow(true);
        disableToggling(false);
        setMovableUp(false);
        setMovableDown(false);

        addDetailComponent(new JLabel("Vector Network Analyzer (Generator)"));
    }

    @Override
    public final Transform getCircuit() {
        return null;
    }

    @Override
    public final void refresh() { }
}
