/*
 * Builds one row of controls for a named trace: select-for-markers, show/hide and color buttons,
 * the name, and a delete button for deletable names. A second color switches the row into separate
 * amplitude and phase mode with extra buttons. Visibility and colors live here; setShown and
 * pickColor update the buttons and, only on change, notify the attached TraceListPanel, while the
 * small listener classes forward clicks into them.
 */
package com.rennelor.vna.ui.chart;

import com.rennelor.vna.ui.res.Resources;
import com.rennelor.vna.ui.widget.ColorIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * One toolbar row per trace. Pane 0 means both parts, pane 1 the single or amplitude trace, and
 * pane 2 the phase trace. Pane numbers outside 0..2 throw only when assertions are enabled.
 * Otherwise they return false or null, or do nothing.
 */
public class TraceToolBar extends JToolBar {
    private static final long serialVersionUID = -1054107059981037445L;

    private static final Border paddingBorder = new EmptyBorder(3, 3, 3, 3);
    public static final Insets zeroInsets = new Insets(0, 0, 0, 0);
    /**
     * False for "circuit" in any case and for any three-character name starting with S, such as
     * S11; those rows get no delete button.
     */
    private boolean deletable;

    String name;

    // Trace color, or the amplitude trace color when amplitude and phase are shown separately
    Color color1;

    JToggleButton btnShow1;
    JButton btnColor1;
    private JToggleButton btnSelected;
    private JLabel lblName;
    private JButton btnDelete;

    /**
     * True when a second color was given; decides whether the phase buttons are added and which
     * pane the first eye button controls.
     */
    boolean separateAmpPhs;

    /**
     * Created even for single-trace rows, because setShown and pickColor update btnShow2 and
     * btnColor2 regardless of mode.
     */
    JButton btnColor2;
    JToggleButton btnShow2;

    /**
     * Phase trace color; null for a single-trace row.
     */
    Color color2;

    /**
     * Panel to notify of changes; null until attachToList and after detachFromList, and each use
     * checks for that.
     */
    TraceListPanel list;
    /**
     * Visibility of pane 1 and pane 2; both start false.
     */
    private boolean visible1;
    private boolean visible2;

    public TraceToolBar(String name, Color color1, Color color2) {
        this.name = name;
        this.color1 = color1;
        this.color2 = color2;
        this.separateAmpPhs = (color2 != null);
        this.deletable = !(name.equalsIgnoreCase("circuit") || (name.length() == 3 && name.startsWith("S")));

        this.setBorder(new EmptyBorder(2, 2, 2, 2));
        this.setFloatable(false);

        GridBagConstraints gbc;
        // Next free grid column; each added component takes the next one, so skipping the delete
        // button shifts later buttons left.
        int i = 0;

        final String labelTrace1 = separateAmpPhs ? "amplitude trace" : "trace";
        final String labelTrace2 = "phase trace";

        this.setLayout(new GridBagLayout());

        {
            btnSelected = new JToggleButton(Resources.loadIcon("icons16/map-marker-2x.png"));
            btnSelected.setToolTipText("Select to display marker information based on this trace");
            btnSelected.setMargin(zeroInsets);
            btnSelected.addActionListener(new SelectTraceListener(this));
            gbc = new GridBagConstraints();
            gbc.gridx = i++;
            gbc.gridy = 0;
            add(btnSelected, gbc);
        }

        {
            btnShow1 = new JToggleButton(Resources.loadIcon("icons16/eye-2x.png"));
            btnShow1.setToolTipText("Show or hide " + labelTrace1);
            btnShow1.setMargin(zeroInsets);
            btnShow1.addActionListener(new Show1Listener(this));
            gbc = new GridBagConstraints();
            gbc.gridx = i++;
            gbc.gridy = 0;
            add(btnShow1, gbc);
        }

        btnColor1 = new JButton(new ColorIcon(color1, 16, 16, Color.BLACK));
        {
            btnColor1.setToolTipText("Change color of " + labelTrace1);
            btnColor1.setMargin(zeroInsets);
            btnColor1.addActionListener(new Color1Listener(this));
            gbc = new GridBagConstraints();
            gbc.gridx = i++;
            gbc.gridy = 0;
            add(btnColor1, gbc);
        }

        {
            // Measures a 15-character sample, then caps the preferred width at that size; a
            // 3-character name keeps its own width while a 20-character name is held to the
            // sample's.
            lblName = new JLabel("123456789012345");
            Dimension prefSize = lblName.getPreferredSize();
            lblName.setText(name);
            Dimension prefSizeNew = lblName.getPreferredSize();
            lblName.setPreferredSize(new Dimension(Math.min(prefSize.width, prefSizeNew.width), prefSizeNew.height));
            // A 10-pixel minimum lets the label shrink when the row is narrow, and weightx 1.0
            // gives it any spare width.
            lblName.setMinimumSize(new Dimension(10, prefSizeNew.height));
            lblName.setToolTipText("Trace name: " + name);
            lblName.setHorizontalAlignment(SwingConstants.LEFT);
            gbc = new GridBagConstraints();
            gbc.insets = new Insets(0, 5, 0, 5);
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1.0;
            gbc.gridx = i++;
            gbc.gridy = 0;
            add(lblName, gbc);
        }

        btnDelete = new JButton(Resources.loadIcon("icons16/trash-2x.png"));
        {
            btnDelete.setToolTipText("Delete this trace (global effect)");
            btnDelete.setMargin(zeroInsets);
            btnDelete.addActionListener(new DeleteTraceListener(this));
            if (deletable) {
                gbc = new GridBagConstraints();
                gbc.gridx = i++;
                gbc.gridy = 0;
                add(btnDelete, gbc);
            }
        }

        btnColor2 = new JButton(new ColorIcon(color2, 16, 16, Color.BLACK));
        {
            btnColor2.setToolTipText("Change color of " + labelTrace2);
            btnColor2.setMargin(zeroInsets);
            btnColor2.addActionListener(new Color2Listener(this));
        }

        btnShow2 = new JToggleButton(Resources.loadIcon("icons16/eye-2x.png"));
        {
            btnShow2.setToolTipText("Show or hide " + labelTrace2);
            btnShow2.setMargin(zeroInsets);
            btnShow2.addActionListener(new Show2Listener(this));
        }

        // Phase controls are placed only in separate amplitude/phase mode, after the name and
        // delete button.
        if (separateAmpPhs) {
            {
                gbc = new GridBagConstraints();
                gbc.gridx = i++;
                gbc.gridy = 0;
                add(btnColor2, gbc);
            }
            {
                gbc = new GridBagConstraints();
                gbc.gridx = i++;
                gbc.gridy = 0;
                add(btnShow2, gbc);
            }
        }
    }

    public final void attachToList(TraceListPanel list) {
        this.list = list;
        // Announces the row right away with the same flags setShown uses after a visibility
        // change.
        list.notifyVisibility(this, true, false);
    }

    public final void detachFromList() {
        // Later changes and clicks then skip all list notifications.
        this.list = null;
    }

    public final AbstractButton getSelectButton() {
        return btnSelected;
    }

    public final String getTraceName() {
        return name;
    }

    public final void clickSelect() {
        btnSelected.doClick();
    }

    public final boolean isShown(int pane) {
        switch (pane) {
            case 0:
                // Pane 0 counts as shown if either part is visible.
                return visible1 || visible2;
            case 1:
                return visible1;
            case 2:
                return visible2;
            default:
                assert false;
                return false;
        }
    }

    public final void setShown(int pane, boolean vis) {
        // Snapshot of the old flags, compared after the switch to decide whether anything changed.
        boolean modified1 = visible1;
        boolean modified2 = visible2;

        switch (pane) {
            case 0:
                visible1 = vis;
                visible2 = vis;
                break;
            case 1:
                visible1 = vis;
                break;
            case 2:
                visible2 = vis;
                break;
            default:
                assert false;
                break;
        }

        // Only a real change syncs the buttons and notifies the list, so repeating the same value
        // is silent; calls from code such as createTrace get their buttons set here.
        if ((visible1 != modified1) || (visible2 != modified2)) {
            btnShow1.setSelected(visible1);
            btnShow2.setSelected(visible2);
            if (list != null) {
                list.notifyVisibility(this, true, false);
            }
        }
    }

    public final Color getColor(int pane) {
        switch (pane) {
            // Pane 0 and pane 1 share color1, so a single-trace row's color comes from color1.
            case 0:
            case 1:
                return color1;
            case 2:
                return color2;
            default:
                assert false;
                return null;
        }
    }

    private static boolean equalsNullSafe(Object one, Object two) {
        if (one == two) {
            return true;
        }
        if ((one == null) || (two == null)) {
            return false;
        }
        return one.equals(two);
    }

    /**
     * Static helper that takes the row explicitly; Color1Listener passes pane 1 and Color2Listener
     * pane 2.
     */
    static void pickColor(TraceToolBar self, Component invoker, int pane) {
        Color oldColor = self.getColor(pane);
        // The chooser starts at the pane's current color and returns null on cancel, which leaves
        // everything unchanged.
        Color newColor = JColorChooser.showDialog(invoker, "Color for " + self.name, oldColor);
        if (newColor != null) {
            Color oldColor1 = self.color1;
            Color oldColor2 = self.color2;
            switch (pane) {
                case 0:
                    // Pane 0 derives a darker amplitude color and a brighter phase color from the
                    // one choice.
                    self.color1 = newColor.darker();
                    self.color2 = newColor.brighter();
                    break;
                case 1:
                    self.color1 = newColor;
                    break;
                case 2:
                    self.color2 = newColor;
                    break;
                default:
                    assert false;
                    break;
            }
            // Choosing the same color again sends no notice; otherwise both icons are rebuilt and
            // the list gets flags (false, true), unlike the (true, false) sent on visibility
            // changes.
            if (!equalsNullSafe(self.color1, oldColor1) || !equalsNullSafe(self.color2, oldColor2)) {
                self.btnColor1.setIcon(new ColorIcon(self.color1, 16, 16, Color.BLACK));
                self.btnColor2.setIcon(new ColorIcon(self.color2, 16, 16, Color.BLACK));
                if (self.list != null) {
                    self.list.notifyVisibility(self, false, true);
                }
            }
        }
    }
}
