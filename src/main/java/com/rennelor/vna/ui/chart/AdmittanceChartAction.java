/*
 * Toolbar action that switches its Smith chart view to the admittance grid by calling
 * setImpedanceMode(false), which refreshes marker panels and repaints.
 */
package com.rennelor.vna.ui.chart;

import com.rennelor.vna.BaseAction;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

final class AdmittanceChartAction extends BaseAction {
    final SmithChartView chart;

    AdmittanceChartAction(SmithChartView chart, String name, Icon icon, String shortDesc, Integer mnemonic) {
        super(null, icon, shortDesc, mnemonic);
        this.chart = chart;
    }

    @Override
    public final void actionPerformed(ActionEvent ev) {
        chart.setImpedanceMode(false);
    }
}
