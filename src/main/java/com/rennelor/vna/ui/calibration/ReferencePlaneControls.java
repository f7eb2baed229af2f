package com.rennelor.vna.ui.calibration;

import com.rennelor.vna.BaseAction;
import com.rennelor.vna.VNA;
import com.rennelor.vna.calibration.TerminationCalibration;
import com.rennelor.vna.measurement.SParameter;
import com.rennelor.vna.ui.res.Resources;
import com.rennelor.vna.ui.widget.ToggleButton;

import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToolBar;

/**
 * Manages user adjustment of the VNA reference planes.
 */
public class ReferencePlaneControls {

    VNA vna;
    HashMap actions;

    // Reference plane shift menu and actions
    private ImageIcon icon;
    private PlaneMenuAction s11Action;
    private PlaneMenuAction s12Action;
    private PlaneMenuAction s21Action;
    private PlaneMenuAction s22Action;
    /**
     * Indexed by SParameter.ordinal() and walked over all SParameter values in clearAll. Every
     * constant must therefore have an entry set in the constructor, and there can be at most four.
     */
    PlaneMenuAction[] actionsByInput = new PlaneMenuAction[4];

    // Reference plane shifts in effect
    TerminationCalibration shifts = new TerminationCalibration();

    /**
     * Initialize reference plane control action.
     *
     * @param vna   The VNA instance.
     * @param actions HashMap to which actions will be added.
     */
    public ReferencePlaneControls(VNA vna, HashMap actions) {
        this.vna = vna;
        this.actions = actions;

        // Actions to launch reference plane adjust menu
        actionsByInput[SParameter.S11.ordinal()] = s11Action = new PlaneMenuAction(this, "S11", null, "Adjust reference plane for S11", 0, SParameter.S11);
        actionsByInput[SParameter.S12.ordinal()] = s12Action = new PlaneMenuAction(this, "S12", null, "Adjust reference plane for S12", 0, SParameter.S12);
        actionsByInput[SParameter.S21.ordinal()] = s21Action = new PlaneMenuAction(this, "S21", null, "Adjust reference plane for S21", 0, SParameter.S21);
        actionsByInput[SParameter.S22.ordinal()] = s22Action = new PlaneMenuAction(this, "S22", null, "Adjust reference plane for S22", 0, SParameter.S22);

        // Pull in icon for plane adjust toolbar
        icon = Resources.loadIcon("icons16/reference-shift-2x.png");
    }

    /**
     * Add reference plane adjust tools to a toolbar.
     *
     * @param bar         The component to which the toolbar is added.
     * @param multiSample Not used.
     */
    public final void addToolBar(JComponent bar, boolean multiSample) {
        // Toolbar for housing the reference plane controls
        JToolBar cb = new JToolBar();
        cb.setFloatable(false);
        cb.setBorder(null);
        bar.add(cb);

        // Reference plane adjust icon
        JLabel l = new JLabel(icon);
        l.setToolTipText("Adjust reference planes using buttons on the right");
        l.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

        // Reference plane adjust buttons
        ToggleButton s11 = new ToggleButton(s11Action);
        ToggleButton s21 = new ToggleButton(s21Action);
        ToggleButton s12 = new ToggleButton(s12Action);
        ToggleButton s22 = new ToggleButton(s22Action);

        // Buttons go in the same S11, S21, S12, S22 order as the calibration status panel.
        cb.add(l);
        cb.add(s11);
        cb.add(s21);
        cb.add(s12);
        cb.add(s22);
    }

    /**
     * Registers actions used by the reference plane control system.
     */
    public final void registerActions() {
        // Create actions used in menus for reference plane shift operations

        SParameter[] params = SParameter.values();
        for (SParameter p : params) {
            boolean isReflection = p.isReflection();

            // -- adjust
            actions.put("quickcal_menu_" + p.name(),
                    new AdjustPlaneAction(this, p.toString(), null,
                            "Adjust reference plane", 0, p));
            // -- disable
            DisableShiftAction disable = new DisableShiftAction(this, "Disable",
                    null,
                    isReflection ? "Disable reference plane shift"
                            : "Disable adjustment of through measurement",
                    0, p);
            // Disable starts selected because no shift is in effect when the actions are created.
            disable.setSwingSelected(true);
            actions.put("quickcal_disable_" + p.name(),disable);

            // Open and short actions exist only for reflection parameters. PlaneMenuAction asks
            // for these keys only on reflection inputs.
            if (isReflection) {
                // -- open
                actions.put("quickcal_open_" + p.name(),
                        new OpenCircuitAction(this, "Open-Circuit Measurement",
                                null,
                                "Set reference plane based on current measurement with open-circuit termination",
                                0, p));
                // -- short
                actions.put("quickcal_short_" + p.name(),
                        new ShortCircuitAction(this, "Short-Circuit Measurement",
                                null,
                                "Set reference plane based on current measurement with short-circuit termination",
                                0, p));
            }

            // -- manual entry
            actions.put("quickcal_manual_" + p.name(),
                    new ManualEntryAction(this, "Manual Entry",
                            null,
                            isReflection ? "Manually adjust reference plane"
                                    : "Manually adjust reference length and loss of through measurement",
                            0, p));
        }
    }

    /**
     * Clear all reference plane shifts.
     */
    public final void clearAll() {
        // The VNA is told only once, and only if at least one shift was actually set. Clearing
        // when nothing is set leaves the VNA untouched.
        boolean clearedShift = false;

        for (SParameter param : SParameter.values()) {
            // clear selection
            actionsByInput[param.ordinal()].setSwingSelected(false);
            ((BaseAction)actions.get("quickcal_disable_" + param.name())).setSwingSelected(true);

            // clear settings for each parameter
            clearedShift = clearedShift || shifts.getCircuit(param) != null;
            shifts.setCircuit(param, null);
        }

        // Update results display if any shifts were cleared
        if (clearedShift)
            vna.setCalibration(shifts);
    }

    /**
     * Clear a reference plane shift.
     *
     * @param param The parameter whose shift is cleared.
     */
    final void clearShift(SParameter param) {
        // Clear shift
        shifts.setCircuit(param, null);
        // Unlike clearAll, this always re-registers the shift set with the VNA, even if no shift
        // was set.
        vna.setCalibration(shifts);

        // Clear UI bindings
        actionsByInput[param.ordinal()].setSwingSelected(false);
        ((BaseAction)actions.get("quickcal_disable_" + param.name())).setSwingSelected(true);
    }
}
