/*
 * Toolbar action that switches its Smith chart view back to the impedance grid through
 * setImpedanceMode(true); the constructor puts it on the preselected toggle button.
 */
package com.rennelor.vna.ui.chart;

import com.rennelor.vna.BaseAction;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

final class ImpedanceChartAction extends BaseAction {
    final SmithChartView chart;

    ImpedanceChartAction(SmithChartView chart, String name, Icon icon, String shortDesc, Integer mnemonic) {
        super(null, icon, shortDesc, mnemonic);
        this.chart = chart;
    }

    @Override
    public final void actionPerformed(ActionEvent ev) {
        chart.setImpedanceMode(true);
    }
}
