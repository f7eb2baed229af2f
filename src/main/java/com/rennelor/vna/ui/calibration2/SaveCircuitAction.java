/*
 * Toolbar action that saves the matching circuit to a .vnacir file picked in a file dialog. The
 * dialog starts at the last circuit file stored in preferences, and a name typed without an
 * extension gets one added. After a successful save the file's absolute path is stored back under
 * the same preference key.
 */
package com.rennelor.vna.ui.calibration2;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.stream.XMLStreamException;

import com.rennelor.vna.BaseAction;
import com.rennelor.vna.VNA;

final class SaveCircuitAction extends BaseAction {
	
	final MatchingCircuitPanel panel;
	
	SaveCircuitAction(MatchingCircuitPanel panel, String name, Icon icon, String tooltip, Integer accel) {
		super(null, icon, tooltip, accel);
		this.panel = panel;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		Component src = (Component) e.getSource();
		
		File prefDir = new File(VNA.prefs.get("circuit_file", ""));
		
		JFileChooser fileDialog = new JFileChooser();
		fileDialog.setDialogTitle("Choose file to save circuit");
		FileNameExtensionFilter filter = new FileNameExtensionFilter("Matching circuit (*.vnacir)", "vnacir");
		fileDialog.setAcceptAllFileFilterUsed(false);
		fileDialog.addChoosableFileFilter(filter);
		fileDialog.setFileFilter(filter);
		fileDialog.setSelectedFile(prefDir);
		
		int returnVal = fileDialog.showSaveDialog(src);
		
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			try {
				File file = fileDialog.getSelectedFile();
				FileFilter fileFilter = fileDialog.getFileFilter();
				// Example: "mycircuit" becomes "mycircuit.vnacir", while a name already holding
				// any dot, such as "v1.2", is kept unchanged.
				if (file.getName().indexOf('.') < 0 && fileFilter instanceof FileNameExtensionFilter)
					// Correct missing file extension
					file = new File(file.getParentFile(), file.getName() + "." + ((FileNameExtensionFilter) fileFilter).getExtensions()[0]);
				panel.saveCircuit(file);
				// Recorded only after saveCircuit returns, so a failed save keeps the previous
				// path.
				VNA.prefs.put("circuit_file", file.getAbsolutePath());
			} catch (IOException | XMLStreamException f) {
				JOptionPane.showMessageDialog(null, "Error saving file: " + f.getMessage());
				f.printStackTrace();
			}
		}
	}
}
