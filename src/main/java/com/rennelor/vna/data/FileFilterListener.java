/*
 * Updates a file chooser's accessory panel when its file filter changes: for extension filters it
 * corrects the typed file name's extension and shows the card named by that filter's first
 * extension.
 */
package com.rennelor.vna.data;

import java.awt.CardLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

final class FileFilterListener implements PropertyChangeListener {
    private final JFileChooser chooser;
    private final CardLayout layout;
    private final JPanel panel;
    
    FileFilterListener(JFileChooser chooser, CardLayout layout, JPanel panel) {
        this.chooser = chooser;
        this.layout = layout;
        this.panel = panel;
    }
    
    public void propertyChange(PropertyChangeEvent e) {
        FileFilter filter = chooser.getFileFilter();
        if (filter instanceof FileNameExtensionFilter) {
            FileNameExtensionFilter ff = (FileNameExtensionFilter)filter;
            String[] exts = ff.getExtensions();
            SweepFile.applyExtension(chooser, exts);
            layout.show(panel, exts[0]);
        } else {
            // Any other filter shows the card registered under the empty name.
            layout.show(panel, "");
        }
    }
}
