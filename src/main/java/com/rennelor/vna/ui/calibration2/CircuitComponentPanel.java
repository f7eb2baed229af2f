/*
 * Base panel for one entry of a matching circuit list. It shows the entry's picture beside a
 * detail area, flanked by two toolbars whose actions call back into the owning
 * MatchingCircuitPanel to remove, toggle, add below or move the entry. Subclasses supply their
 * detail widgets through addDetailComponent and their transform through getCircuit; they add saved
 * attributes by overriding writeState and readAttribute. The on flag picks which of two images is
 * shown and triggers updateCircuit on the owner. Pictures are cut from one shared sheet, which is
 * loaded once and recoloured into enabled and disabled versions.
 */
package com.rennelor.vna.ui.calibration2;

import com.rennelor.vna.Transform;
import com.rennelor.vna.ui.res.Resources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.border.BevelBorder;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public abstract class CircuitComponentPanel extends JPanel {
    private static final long serialVersionUID = -6460011637890391950L;

    /**
     * Shared by all instances and filled lazily by loadSheet: sheet holds the text-coloured
     * artwork, and recoloredSheet holds the inactive-text version used for disabled images.
     */
    private static BufferedImage sheet;
    private static BufferedImage recoloredSheet;

    private ImageIcon image;
    private ImageIcon disabledImage;

    private boolean allowAddBelow = true;
    private boolean allowDisable = true;
    private boolean removable = true;
    private boolean movableUp = true;
    private boolean movableDown = true;
    private boolean on = true;

    public String type;
    private Action actMoveUp, actMoveDown, actAddBelow, actDisabled, actRemove;
    private JPanel pnlDetail;
    MatchingCircuitPanel pnlList;
    private JLabel lblImage;
    private JToggleButton btnDisabled;

    public CircuitComponentPanel(BufferedImage imageOn, BufferedImage imageOff, MatchingCircuitPanel pnlList) {
        super(new BorderLayout());
        this.image = new ImageIcon(imageOn);
        this.disabledImage = new ImageIcon(imageOff);
        // The owner is only stored here; the action classes, setOn and notifyListChanged call into
        // it later.
        this.pnlList = pnlList;

        setBorder(new BevelBorder(BevelBorder.LOWERED));

        pnlDetail = new JPanel(new BorderLayout(10, 10));
        lblImage = new JLabel(image);
        pnlDetail.add(lblImage, BorderLayout.WEST);
        add(pnlDetail, BorderLayout.CENTER);

        JToolBar toolBar;
        toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.setOrientation(JToolBar.VERTICAL);
        actRemove = new RemoveAction(this, null, Resources.loadIcon("icons16/trash-2x.png"), 
            "Remove this circuit component", 0);
        toolBar.add(new JButton(actRemove));
        actDisabled = new DisableAction(this, null, Resources.loadIcon("icons16/ban-2x.png"), 
            "Turn this circuit component on and off", 0);
        btnDisabled = new JToggleButton(actDisabled);
        toolBar.add(btnDisabled);
        // Glue pushes the add-below button to the bottom of the west toolbar, away from remove and
        // toggle.
        toolBar.add(Box.createVerticalGlue());
        actAddBelow = new AddBelowAction(this, null, Resources.loadIcon("icons16/plus-2x.png"), 
            "Add another circuit component below this one", 0);
        toolBar.add(new JButton(actAddBelow));
        add(toolBar, BorderLayout.WEST);

        toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.setOrientation(JToolBar.VERTICAL);
        actMoveUp = new MoveUpAction(this, null, Resources.loadIcon("icons16/chevron-top-2x.png"), 
            "Move this circuit component up by one position", 0);
        toolBar.add(new JButton(actMoveUp));
        toolBar.add(Box.createVerticalGlue());
        actMoveDown = new MoveDownAction(this, null, Resources.loadIcon("icons16/chevron-bottom-2x.png"), 
            "Move this circuit component down by one position", 0);
        toolBar.add(new JButton(actMoveDown));
        add(toolBar, BorderLayout.EAST);
    }

    /**
     * Writes one empty <attribute name=... value=.../> element; readState expects exactly this
     * shape for every child.
     */
    protected static void writeAttributeElement(XMLStreamWriter xs, String name, String value) throws XMLStreamException {
        xs.writeEmptyElement("attribute");
        xs.writeAttribute("name", name);
        xs.writeAttribute("value", value);
    }

    /**
     * Names other than "on" are ignored here, so a subclass override that does not pass "on" up
     * loses the on flag.
     */
    protected void readAttribute(String name, String value) {
        if (name.equals("on"))
            setOn(Boolean.parseBoolean(value));
    }

    /**
     * An override that skips this call leaves the on flag out of the saved state.
     */
    public void writeState(XMLStreamWriter xs) throws XMLStreamException {
        writeAttributeElement(xs, "on", Boolean.toString(on));
    }

    /**
     * Expects the reader on this component's start tag. Every child must be an attribute element
     * or require throws, and the loop ends at the enclosing end tag. For example, <attribute
     * name="on" value="false"/> leads to setOn(false).
     */
    public final void readState(XMLStreamReader xs) throws XMLStreamException {
        while (xs.nextTag() == XMLStreamConstants.START_ELEMENT) {
            xs.require(XMLStreamConstants.START_ELEMENT, null, "attribute");
            readAttribute(xs.getAttributeValue(null, "name"), xs.getAttributeValue(null, "value"));
            xs.nextTag();
            xs.require(XMLStreamConstants.END_ELEMENT, null, "attribute");
        }
    }

    /**
     * BorderLayout keeps only the last component added to CENTER, so a second call displaces the
     * first.
     */
    protected final void addDetailComponent(Component comp) {
        pnlDetail.add(comp, BorderLayout.CENTER);
    }

    public final void setImages(BufferedImage imageOn, BufferedImage imageOff) {
        image = new ImageIcon(imageOn);
        disabledImage = new ImageIcon(imageOff);
        lblImage.setIcon(on ? image : disabledImage);
    }

    public final void setOn(boolean on) {
        this.on = on;
        lblImage.setIcon(on ? image : disabledImage);
        pnlList.updateCircuit();
        
        // Keeps the toggle in step when setOn comes from code such as readAttribute; setSelected
        // fires no ActionEvent, so DisableAction is not re-entered.
        if (btnDisabled.isSelected() != !on)
            btnDisabled.setSelected(!on);
    }

    public final boolean isOn() {
        return on;
    }

    public final void disableRemove(boolean b) {
        removable = false;
        actRemove.setEnabled(false);
    }

    public final void setMovableUp(boolean movable) {
        movableUp = movable;
        actMoveUp.setEnabled(movable);
    }

    public final void setMovableDown(boolean movable) {
        movableDown = movable;
        actMoveDown.setEnabled(movable);
    }

    public final void setAllowAddBelow(boolean allow) {
        allowAddBelow = allow;
        actAddBelow.setEnabled(allow);
    }

    public final void disableToggling(boolean b) {
        allowDisable = false;
        actDisabled.setEnabled(false);
    }

    @Override
    public Dimension getMaximumSize() {
        // Unbounded width with preferred height lets a layout that honours maximum sizes stretch
        // the entry across but not down.
        Dimension pref = getPreferredSize();
        return new Dimension(Integer.MAX_VALUE, pref.height);
    }

    /**
     * Swaps the first palette entry equal to oldColor for newColor, skipping the transparent
     * index. It builds the new image over a copy of the pixels, so the source is unchanged. The
     * image must use an IndexColorModel or the cast throws.
     */
    private static BufferedImage recolor(BufferedImage image, Color oldColor, Color newColor) {
        WritableRaster raster = image.copyData(null);

        IndexColorModel colorModel = ((IndexColorModel)image.getColorModel());
        byte[] r = new byte[colorModel.getMapSize()];
        byte[] g = new byte[colorModel.getMapSize()];
        byte[] b = new byte[colorModel.getMapSize()];
        colorModel.getReds(r);
        colorModel.getGreens(g);
        colorModel.getBlues(b);

        int transparent = colorModel.getTransparentPixel();

        for (int i=0; i<r.length; i++) {
            if (transparent == i)
                continue;
            // & 0xff turns the signed palette bytes into 0-255 so Color compares them correctly.
            Color c = new Color(r[i] & 0xff, g[i] & 0xff, b[i] & 0xff);
            if (c.equals(oldColor)) {
                r[i] = (byte)newColor.getRed();
                g[i] = (byte)newColor.getGreen();
                b[i] = (byte)newColor.getBlue();
                break;
            }
        }

        // Same bit depth, map size and transparent index as before, so the copied raster's indices
        // still address the right entries.
        colorModel = new IndexColorModel(colorModel.getPixelSize(), 
            colorModel.getMapSize(), r, g, b, 
            colorModel.getTransparentPixel());

        return new BufferedImage(colorModel, raster, 
            colorModel.isAlphaPremultiplied(), null);
    }

    /**
     * Loads only once; on IOException the trace is printed and both sheets stay null.
     */
    private static void loadSheet() {
        if (sheet == null) {
            try {
                sheet = Resources.loadImage("Circuits.png");
                // recoloredSheet must be derived before sheet is reassigned, since the reassigned
                // sheet no longer has black to replace.
                recoloredSheet = recolor(sheet, Color.BLACK, SystemColor.textInactiveText);
                sheet = recolor(sheet, Color.BLACK, SystemColor.textText);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    protected static BufferedImage getCircuitImage(int col, int row, boolean disabled) {
        loadSheet();

        // Cells are 150 px apart; for example, col 2 and row 0 give a 135x95 region at (376, 81).
        return (disabled ? recoloredSheet : sheet).getSubimage(76 + col * 150, 76 + row * 150 + 5, 135, 95);
    }

    protected static ImageIcon getCircuitIcon(int col, int row) {
        loadSheet();

        // Icons always come from the enabled sheet; for example, col 1 and row 1 give a 75x75
        // region at (233, 241).
        BufferedImage image = sheet.getSubimage(83 + col * 150, 91 + row * 150, 75, 75);
        return new ImageIcon(image);
    }

    /**
     * Callers report value changes here; an entry that is switched off leaves the circuit alone.
     */
    protected void notifyListChanged() {
        if (on)
            pnlList.updateCircuit();
    }

    public abstract Transform getCircuit();

    public abstract void refresh();
}
