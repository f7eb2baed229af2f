/*
 * Shows four labels in a single grid row, one per S-parameter, with a background colour and
 * tooltip that reflect calibration state. The three status colours are derived once in the
 * constructor from the panel's own background. setCalibration turns a Calibration into its list of
 * terminations and hands that list to updateLabels, which recomputes every label. A null
 * calibration shows all four labels as uncalibrated.
 */
package com.rennelor.vna.ui.calibration;

import com.rennelor.vna.RfMath;
import com.rennelor.vna.calibration.Calibration;
import com.rennelor.vna.measurement.SParameter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

/**
 * A panel that displays the calibration status of each S-parameter.
 */
public final class CalibrationStatusPanel extends JPanel {
    private static final long serialVersionUID = 239887285393370864L;

    private JLabel lblS11;
    private JLabel lblS21;
    private JLabel lblS12;
    private JLabel lblS22;

    // Colors used for displaying calibration status
    private Color COLOR_UNCAL;
    private Color COLOR_CAL;
    private Color COLOR_FULLCAL;

    /**
     * Create and initialize the calibration status display.
     */
    public CalibrationStatusPanel() {
        setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        setLayout(new GridLayout(1, 4, 0, 0));

        lblS11 = new JLabel(" S11 ");
        lblS11.setOpaque(true);
        lblS11.setHorizontalAlignment(JLabel.CENTER);
        add(lblS11);

        lblS21 = new JLabel(" S21 ");
        lblS21.setOpaque(true);
        lblS21.setHorizontalAlignment(JLabel.CENTER);
        add(lblS21);

        lblS12 = new JLabel(" S12 ");
        lblS12.setOpaque(true);
        lblS12.setHorizontalAlignment(JLabel.CENTER);
        add(lblS12);

        lblS22 = new JLabel(" S22 ");
        lblS22.setOpaque(true);
        lblS22.setHorizontalAlignment(JLabel.CENTER);
        add(lblS22);

        // Initialize cal status colors based on the panel background color
        Color bg = getBackground();
        // Each tint moves every colour channel by 40 and clamps it to 0..255, so Color always gets
        // legal values even on very light or dark backgrounds. For example, a (238,238,238)
        // background gives an uncalibrated tint of (255,198,198), because 278 is clamped to 255.
        // The calibrated tint leans green and the full-cal tint leans blue.
        COLOR_UNCAL = new Color(
                RfMath.clampInt(bg.getRed()+40, 0, 255),
                RfMath.clampInt(bg.getGreen()-40, 0, 255),
                RfMath.clampInt(bg.getBlue()-40, 0, 255));
        COLOR_CAL = new Color(
                RfMath.clampInt(bg.getRed()-40, 0, 255),
                RfMath.clampInt(bg.getGreen()+40, 0, 255),
                RfMath.clampInt(bg.getBlue()-40, 0, 255));
        COLOR_FULLCAL = new Color(
                RfMath.clampInt(bg.getRed()-40, 0, 255),
                RfMath.clampInt(bg.getGreen()-40, 0, 255),
                RfMath.clampInt(bg.getBlue()+40, 0, 255));

        // This call must come after the colours are assigned, or the label backgrounds would be
        // null. With no terminations, the varargs array is empty, so every label starts with the
        // uncalibrated tint and a "not calibrated" tooltip.
        updateLabels(false /* full-2port caled */);
    }

    @Override
    public final Dimension getMaximumSize() {
        // Width is capped at the preferred width while height is unbounded, so a layout that
        // honours maximum size can stretch the panel vertically but not horizontally.
        Dimension d = getPreferredSize();
        return new Dimension(d.width, Integer.MAX_VALUE);
    }

    public final void setCalibration(final Calibration calibration) {
        SParameter[] terminations;
        if (calibration == null) {
            terminations = new SParameter[] {};
        } else {
            terminations = calibration.getTerminations();
        }
        // Full 2-port status depends only on the count: exactly four terminations turns all labels
        // blue whatever they contain. Zero to three terminations colours each listed parameter
        // separately.
        updateLabels(terminations.length == 4, terminations);
    }

    /**
     * Sets the text and background for each calibration label based on the
     * provided calibration state.
     *
     * @param fullCalibration True if full 2-port calibration is complete.
     * @param terminations    An array of parameters that have been calibrated.
     */
    private void updateLabels(boolean fullCalibration,
            SParameter... terminations) {
        // defaults
        Color s11Background = COLOR_UNCAL;
        Color s22Background = COLOR_UNCAL;
        Color s12Background = COLOR_UNCAL;
        Color s21Background = COLOR_UNCAL;
        String s11Tooltip = "S11 not calibrated";
        String s22Tooltip = "S22 not calibrated";
        String s12Tooltip = "S12 not calibrated";
        String s21Tooltip = "S21 not calibrated";

        // In the partial case, each listed termination updates only its own label. Parameters that
        // are not listed keep the defaults, and a repeated entry simply sets the same values
        // again.
        if (!fullCalibration) {
            for (SParameter param : terminations) {
                switch (param) {
                case S11:
                    s11Tooltip = "S11 calibrated";
                    s11Background = COLOR_CAL;
                    break;
                case S21:
                    s21Tooltip = "S21 calibrated";
                    s21Background = COLOR_CAL;
                    break;
                case S12:
                    s12Tooltip = "S12 calibrated";
                    s12Background = COLOR_CAL;
                    break;
                case S22:
                    s22Tooltip = "S22 calibrated";
                    s22Background = COLOR_CAL;
                    break;
                default:
                    break;
                }
            }
        } else {
            // In the full-cal branch the contents of terminations are not examined at all.
            s11Background = COLOR_FULLCAL;
            s22Background = COLOR_FULLCAL;
            s12Background = COLOR_FULLCAL;
            s21Background = COLOR_FULLCAL;
            s11Tooltip = "Full 2-port calibration";
            s22Tooltip = "Full 2-port calibration";
            s12Tooltip = "Full 2-port calibration";
            s21Tooltip = "Full 2-port calibration";
        }
        // The labels were made opaque in the constructor, which is what makes these backgrounds
        // visible.
        lblS11.setBackground(s11Background);
        lblS22.setBackground(s22Background);
        lblS12.setBackground(s12Background);
        lblS21.setBackground(s21Background);
        lblS11.setToolTipText(s11Tooltip);
        lblS22.setToolTipText(s22Tooltip);
        lblS12.setToolTipText(s12Tooltip);
        lblS21.setToolTipText(s21Tooltip);
    }
}
