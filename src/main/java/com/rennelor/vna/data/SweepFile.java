package com.rennelor.vna.data;

import com.rennelor.vna.VNA;
import com.rennelor.vna.ui.ChoicePanel;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.bind.DatatypeConverter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

// measurement source information

public class SweepFile {
    
    //
    // frequency sweep parameters
    //
    
    /** The frequency start range. */
    public double minFreq;
    
    /** The frequency stop range. */
    public double maxFreq;
    
    /** The frequency step size. */
    public double stepFreq;
    
    
    //
    // power parameters
    //
    
    /** The source power. */
    public double sourcePower;
    
    /** The attenuation. */
    public double attenuation;
    
    
    //
    // test equipment description
    //
    
    /** The model. */
    public String model;
    
    /** The serial. */
    public String serial;
    
    /** The version. */
    public String version;
    
    
    //
    // helper functions
    //
    
    private static String extension(String filename) {
        // Returns the text after the last dot, "" if there is no dot, and null for null. For
        // example, "a.b.s1p" gives "s1p".
        if (filename == null) return null;
        int pos = filename.lastIndexOf('.');
        return pos >= 0 ? filename.substring(pos + 1) : "";
    }
    
    /**
     * Depth-first search that returns the first JTextField found. applyExtension relies on this
     * being the chooser's file name field.
     */
    private static JTextField findTextField(Container parent) {
        for (int i = 0 ; i < parent.getComponentCount() ; i++) {
            Component cmp = parent.getComponent(i);
            if (cmp instanceof JTextField) {
                return (JTextField)cmp;
            }
            if (cmp instanceof Container) {
                JTextField field = findTextField((Container)cmp);
                if (field != null) return field;
            }
        }
        return null;
    }
    
    /**
     * Replaces an unsupported extension with the first supported one. Names without an extension
     * are left for saveFile to complete, and the case of the extension is ignored when matching.
     */
    public static void applyExtension(JFileChooser fileChooser, String[] supported) {
        JTextField fname = findTextField(fileChooser);
        String path = fname.getText();
        String ext = extension(path);
        if ((ext == null) || ext.isEmpty()) {
            return;
        }
        for (String s : supported) {
            if (ext.equalsIgnoreCase(s)) return;
        }
        // The dot is kept. For example, "data.txt" with {"s1p"} becomes "data.s1p".
        fname.setText(path.substring(0, path.length() - ext.length()) + supported[0]);
    }

    /**
     * Shows the save dialog again until a file is written or the user cancels. The written path is
     * stored in preferences as data_file.
     */
    public static void saveFile(Component parent, TraceManager manager) {
        // create default filename and location
        File initialFile = new File(VNA.prefs.get("data_file", ""));
        
        // create file dialog
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle("Choose file to save data");
        FileNameExtensionFilter filterTxt = new FileNameExtensionFilter("Plain Text, Tracelab format (*.txt)", "txt");
        FileNameExtensionFilter filterS1p = new FileNameExtensionFilter("Touchstone 1-port format (*.s1p)", "s1p");
        FileNameExtensionFilter filterS2p = new FileNameExtensionFilter("Touchstone 2-port format (*.s2p)", "s2p");
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.addChoosableFileFilter(filterTxt);
        fileChooser.addChoosableFileFilter(filterS1p);
        fileChooser.addChoosableFileFilter(filterS2p);
        
        // create card panel holding one selector per file format
        CardLayout cards = new CardLayout();
        JPanel panel = new JPanel(cards);
        
        // add selection panel for multi-plot formats
        ChoicePanel multiSelector = new ChoicePanel(manager, "Data sets to save", false);
        
        // add selection panel for single-plot formats
        ChoicePanel singleSelector = new ChoicePanel(manager, "Data set to save", true);
        
        // create fixed data set selection for 2-port files
        JLabel s2p = new JLabel("<html>Touchstone 2-port<br>always saves:<br>S11, S21, S12, S22</html>");
        s2p.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        // add selectors to panel card
        panel.add(multiSelector, filterTxt.getExtensions()[0]);
        panel.add(singleSelector, filterS1p.getExtensions()[0]);
        panel.add(s2p, filterS2p.getExtensions()[0]);
        panel.add(new JPanel(), "");
        fileChooser.setAccessory(panel);
        
        // Plain text is the default unless the remembered file ends in s1p or s2p.
        FileFilter currFilter = filterTxt;
        
        String ext = extension(initialFile.getName());
        if ((ext != null) && !ext.isEmpty()) {
            if (ext.equalsIgnoreCase("s1p")) {
                currFilter = filterS1p;
            } else if (ext.equalsIgnoreCase("s2p")) {
                currFilter = filterS2p;
            }
        }
        
        // setup dialog
        fileChooser.setSelectedFile(initialFile);
        // Registered before setFileFilter, so if that call changes the filter, the accessory card
        // and extension also follow it.
        fileChooser.addPropertyChangeListener("fileFilterChanged", new FileFilterListener(fileChooser, cards, panel));
        fileChooser.setFileFilter(currFilter);
        
        for (;;) {
            // run dialog and return if cancelled
            int selected = fileChooser.showSaveDialog(parent);
            if (selected != JFileChooser.APPROVE_OPTION) break;
            
            // get the selected file format
            currFilter = fileChooser.getFileFilter();
            
            // get data set combo box selector for currently displayed card
            ChoicePanel cp = multiSelector.isVisible() ? multiSelector : singleSelector;
            
            // check if the user selected a data set to export
            String[] keys = cp.getSelectedOptions();
            // An empty selection reopens the dialog instead of writing an empty file.
            if (keys.length == 0) {
                JOptionPane.showMessageDialog(null, "No data series selected");
                continue;
            }
            
            // get the data sets to save
            SweepData[] sweepSeries = new SweepData[keys.length];
            for (int i = 0 ; i < keys.length ; i++) {
                SweepData series = manager.getSweepData(keys[i]);
                sweepSeries[i] = series;
            }

            // get full file path and add approved extension
            File file = fileChooser.getSelectedFile();
            // An extension is added only when the name has no dot. For example, "run" with the txt
            // filter becomes "run.txt", while "run.v2" is kept as is.
            if ((file.getName().indexOf('.') < 0) && (currFilter instanceof FileNameExtensionFilter)) {
                FileNameExtensionFilter ff = (FileNameExtensionFilter)currFilter;
                file = new File(file.getParentFile(), file.getName() + "." + ff.getExtensions()[0]);
            }
            
            // default error for an unknown format
            String error = "Invalid file format selected";
                
            try {
                // create the file
                if (currFilter == filterTxt) {
                    // write plain-text format with all selected data sets
                    error = writePlainText(file, sweepSeries);
                } else if (currFilter == filterS1p) {
                    // write touchstone 1-port format selected (forced to single data set selector panel)
                    error = writeTouchstone1(file, sweepSeries);
                } else if (currFilter == filterS2p) {
                    // write touchstone 2-port format (force all four panels to be included)
                    SweepData[] data = new SweepData[4];
                    data[0] = manager.getSweepData("S11");
                    data[1] = manager.getSweepData("S21");
                    data[2] = manager.getSweepData("S12");
                    data[3] = manager.getSweepData("S22");
                    error = writeTouchstone2(file, data);
                } 
            } catch (IOException e) {
                VNA.showMessage(null, "Error saving file: " + e.getMessage(), null);
                e.printStackTrace();
                continue;
            }
            
            // display error if invalid choose and try again
            if (error != null) {
                VNA.showMessage(null, error, null);
                continue;
            }
            
            // save the current data file path
            VNA.prefs.put("data_file", file.getAbsolutePath());
            break;
        }
    }
    
    //
    // data file format writers
    //
    
    private static String writePlainText(File file, SweepData[] sweeps) throws FileNotFoundException {
        // Writers return null on success or a message to show the user. Being unable to create the
        // file surfaces as FileNotFoundException.
        PrintWriter out = new PrintWriter(file);
        try {
            // write date and time
            out.println("#Date&Time: " + DatatypeConverter.printDateTime(new GregorianCalendar()));
            
            // write table headers
            out.println("#Freq[Hz]\tMag[dB]\tAng[deg]\tRe[V]\tIm[V]");
            
            // save selected data series
            for (SweepData sweep : sweeps) {
                // write series name
                out.println(  );
                // A [label] line starts each series. readFile splits series on the same lines and
                // skips the # header lines.
                out.println("[" + sweep.name + "]");
                
                // write the records
                for (DataPoint rec : sweep.points) {
                    // Columns are tab-separated for readFile. It reads only frequency, magnitude
                    // and angle, and recomputes real and imaginary from them.
                    out.printf(Locale.ROOT, "%.9e\t%7.2f\t%7.2f\t%7.3f\t%7.3f", rec.frequency, rec.magnitudeDb, rec.angleDeg, rec.real, rec.imag);
                    out.println();
                }
            }
            
            // all data saved
            return null;
        } finally {
            out.close();
        }
    }
    
    private static String writeTouchstone1(File file, SweepData[] sweeps) throws FileNotFoundException {
        // ensure that only a single data series has been selected
        if (sweeps.length != 1) return "A single series must be selected";
        
        PrintWriter out = new PrintWriter(file);
        try {
            // write date and time
            out.println("!Date&Time: " + DatatypeConverter.printDateTime(new GregorianCalendar()));
            
            // write header
            out.println("#Hz S DB R 50");
            
            // write data
            out.println("!Data Series: " + sweeps[0].name);
            // The "#Hz S DB R 50" option line declares Hz, S-parameters, dB-angle pairs and a 50
            // ohm reference. That is why only magnitude and angle are written.
            out.println("!Freq[Hz] Mag[dB] Ang[dg]");
            for (DataPoint point : sweeps[0].points) {
                // %.9e keeps ten significant digits. For example, 2205000000 prints as
                // 2.205000000e+09.
                out.printf(Locale.ROOT, "%.9e %7.2f %7.2f", point.frequency, point.magnitudeDb, point.angleDeg);
                out.println();
            }
            
            // all data saved
            return null;
        } finally {
            out.close();
        }
    }
    
    /**
     * Both checks run before the file is created.
     */
    private static String writeTouchstone2(File file, SweepData[] sweeps) throws FileNotFoundException {
        // ensure we have all four associated data series
        if ((sweeps[0] == null) || (sweeps[1] == null) || (sweeps[2] == null) || (sweeps[3] == null)) {
            return "Must have S11, S21, S12, S22 series";
        }
        
        // get data set length
        int length = sweeps[0].points.length;
        
        // ensure that all have the same number of points
        if ((sweeps[1].points.length != length) || (sweeps[2].points.length != length) || (sweeps[3].points.length != length)) {
            // Rows are written by index, so the series must line up point for point. Frequency is
            // taken from S11 only.
            return "Series must have equal length";
        }
        
        PrintWriter out = new PrintWriter(file);
        try {
            // write date and time
            out.println("!Date&Time: " + DatatypeConverter.printDateTime(new GregorianCalendar()));
            
            // write header
            out.println("#Hz S DB R 50");
            
            // write data
            out.println("!Data Series:   S11             S21             S12             S22");
            // The column order S11, S21, S12, S22 is the Touchstone 2-port order and matches
            // data[0..3] in saveFile.
            out.println("!Freq[Hz] Mag[dB] Ang[dg] Mag[dB] Ang[dg] Mag[dB] Ang[dg] Mag[dB] Ang[dg]");
            for (int i = 0 ; i < length ; i++) {
                DataPoint point = sweeps[0].points[i];
                out.printf(Locale.ROOT, "%.9e", point.frequency);
                out.printf(Locale.ROOT, " %7.2f %7.2f", point.magnitudeDb, point.angleDeg);
                
                point = sweeps[1].points[i];
                out.printf(Locale.ROOT, " %7.2f %7.2f", point.magnitudeDb, point.angleDeg);
                
                point = sweeps[2].points[i];
                out.printf(Locale.ROOT, " %7.2f %7.2f", point.magnitudeDb, point.angleDeg);
                
                point = sweeps[3].points[i];
                out.printf(Locale.ROOT, " %7.2f %7.2f", point.magnitudeDb, point.angleDeg);
                
                out.println();
            }
        } finally {
            out.close();
        }
        
        // all data saved
        return null;
    }

    //
    // data reader functions
    //
    
    private static DataPoint parsePoint(String... fields) throws IOException {
        // Parse failures become an IOException listing the fields. Columns after the third are
        // ignored.
        try {
            double frequency = Double.parseDouble(fields[0].trim());
            double magnitudeDb = Double.parseDouble(fields[1].trim());
            double angleDeg = Double.parseDouble(fields[2].trim());
            return new DataPoint(frequency, magnitudeDb, angleDeg);
        } catch (NumberFormatException | NullPointerException | ArrayIndexOutOfBoundsException e) {
            throw new IOException("Invalid data: " + Arrays.toString(fields));
        }
    }
    
    /**
     * Reads the plain-text layout that writePlainText produces. Blank and # lines are skipped,
     * [label] starts a series, and other lines are tab-separated points. Points before any label
     * are named "<unnamed>", and a label with no points produces no series.
     */
    public static SweepData[] readFile(File file) throws IOException {
        // create array of data sets
        ArrayList<SweepData> sweeps = new ArrayList<>();
        
        // open the file for reading
        BufferedReader in = new BufferedReader(new FileReader(file));
        try {
            // get first line and continue until EOF
            String line = in.readLine();
            ArrayList<DataPoint> points = new ArrayList<>();
            String label = "<unnamed>";
            while (line != null) {
                line = line.trim();
                
                // ignore blank lines or comments
                boolean newSeries = false;
                // points collected so far belong to the label in effect before this line
                String seriesLabel = label;
                if (!line.isEmpty() && !line.startsWith("#")) {
                    newSeries = line.startsWith("[") && line.endsWith("]");
                    if (newSeries) {
                        label = line.substring(1, line.length() - 1);
                    } else {
                        // parse data point
                        points.add(parsePoint(line.split("\t")));
                    }
                }
                
                // if this is the last line or if table end detected, add data series
                line = in.readLine();
                // On a new label, the collected points are stored under the previous label. At end
                // of file they are stored under the current one.
                if ((line == null) || newSeries) {
                    if (points.size() > 0) {
                        SweepData sweep = new SweepData(points.toArray(new DataPoint[points.size()]));
                        sweep.name = seriesLabel;
                        sweeps.add(sweep);
                        // Cleared only after toArray, so the stored series keeps its own array.
                        points.clear();
                    }
                }
            }
        } finally {
            in.close();
        }
        
        // return the list of result sets
        return sweeps.toArray(new SweepData[sweeps.size()]);
    }
    
    //
    // save source information as XML
    //
    
    public void writeXml(XMLStreamWriter out) throws XMLStreamException {
        // Each set of attributes follows its writeEmptyElement call and belongs to that element.
        out.writeStartElement("sourceinfo");
        out.writeEmptyElement("frequency");
        out.writeAttribute("min", Double.toString(minFreq));
        out.writeAttribute("max", Double.toString(maxFreq));
        out.writeAttribute("step", Double.toString(stepFreq));
        out.writeEmptyElement("power");
        out.writeAttribute("source", Double.toString(sourcePower));
        out.writeAttribute("att", Double.toString(attenuation));
        out.writeEmptyElement("device");
        out.writeAttribute("model", model);
        out.writeAttribute("serial", serial);
        out.writeAttribute("version", version);
        out.writeEndElement();
    }
}
