/*
 * Toolbar action that loads a matching circuit from a .vnacir file picked in a file dialog. It
 * first asks for confirmation when the panel has unsaved changes. The dialog starts at the last
 * circuit file stored in preferences, and after a successful load the chosen file's absolute path
 * is stored back under the same key.
 */
package com.rennelor.vna.ui.calibration2;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.stream.XMLStreamException;

import com.rennelor.vna.BaseAction;
import com.rennelor.vna.VNA;

final class OpenCircuitAction extends BaseAction {
	
	final MatchingCircuitPanel panel;

	OpenCircuitAction(MatchingCircuitPanel panel, String name, Icon icon, String tooltip, Integer accel) {
		super(null, icon, tooltip, accel);
		this.panel = panel;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		Component src = (Component) e.getSource();
		if (panel.unsavedChanges) {
			int request = JOptionPane.showConfirmDialog(src,
					"Unsaved changes to the circuit will be lost. Are you sure?",
					"RenneLor VNA",
					JOptionPane.YES_NO_OPTION);
			if (request != JOptionPane.YES_OPTION) return;
		}
		
		// The "circuit_file" preference holds the full path of the last circuit file opened or
		// saved.
		File prefDir = new File(VNA.prefs.get("circuit_file", ""));
		
		JFileChooser fileDialog = new JFileChooser();
		fileDialog.setDialogTitle("Choose file to open");
		FileNameExtensionFilter filter = new FileNameExtensionFilter("Matching circuit (*.vnacir)", "vnacir");
		fileDialog.setAcceptAllFileFilterUsed(false);
		fileDialog.addChoosableFileFilter(filter);
		fileDialog.setFileFilter(filter);
		fileDialog.setSelectedFile(prefDir);
		
		int returnVal = fileDialog.showOpenDialog(src);
		
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			try {
				File f = fileDialog.getSelectedFile();
				panel.loadCircuit(f);
				// Recorded only after loadCircuit returns, so a failed load keeps the previous
				// path.
				VNA.prefs.put("circuit_file", f.getAbsolutePath());
			} catch (IOException | XMLStreamException f) {
				JOptionPane.showMessageDialog(null, "Error opening file: " + f.getMessage());
				f.printStackTrace();
				panel.unsavedChanges = false; // So that we don't prompt before clearing
				// A failed load has already emptied the element list, so clearCircuit rebuilds the
				// default generator and load and re-enables recalculation.
				panel.clearCircuit(src);
			}
		}
	}
}
