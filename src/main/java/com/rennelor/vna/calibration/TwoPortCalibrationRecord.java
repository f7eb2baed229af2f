/*
 * Holds the calibration standards measured at one frequency for output ports 1 and 2, turns them
 * into per-port error terms, and uses those terms to correct a FrequencyBin at the same frequency.
 * Measurements arrive through the public PortStandards fields or readXml. computeErrorTerms fills
 * each port's CalSet and the connection list, and correct reads those CalSets, so correct,
 * toString and getConnections depend on computeErrorTerms having run. Both arrays are indexed
 * directly by port number, leaving slot 0 empty, and writeXml and readXml persist only the raw
 * standards.
 */
package com.rennelor.vna.calibration;

import com.rennelor.vna.Transform;
import com.rennelor.vna.math.Complex;
import com.rennelor.vna.math.XmlUtil;
import com.rennelor.vna.measurement.FrequencyBin;
import com.rennelor.vna.measurement.MeasurementRecord;
import com.rennelor.vna.measurement.SParameter;

import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public final class TwoPortCalibrationRecord
  implements Comparable
{
  public double frequency;
  private SParameter[] connections;
  private TwoPortCalibration owner;
  /**
   * Indexed by port number 1 or 2; slot 0 is never filled, so port 0 reaches a null PortStandards.
   */
  PortStandards[] ports = new PortStandards[3];
  
  /**
   * Shared instances that may be stored directly as error terms or used as normalized values, so
   * they must never be the target of an in-place method such as subtract or addReal.
   */
  private static final Complex zero = Complex.fromRectangular(0.0D, 0.0D);
  private static final Complex unity = Complex.fromRectangular(1.0D, 0.0D);
  
  public TwoPortCalibrationRecord(TwoPortCalibration owner)
  {
    this.ports[1] = new PortStandards(this);
    this.ports[2] = new PortStandards(this);
    this.errorTerms[1] = new CalSet(this);
    this.errorTerms[2] = new CalSet(this);
    this.owner = owner;
  }
  
  /**
   * Returns null when that standard was not measured or read; port must be 1 or 2, since slot 0 is
   * empty and 3 is out of range.
   */
  public final MeasurementRecord getStandard(int port, StandardType type) {
    PortStandards standards = this.ports[port];
    switch (type) {
    case OPEN: 
      return standards.openStandard;
    case SHORT: 
      return standards.shortStandard;
    case LOAD: 
      return standards.loadStandard;
    case THRU: 
      return standards.thruStandard;
    }
    // Only satisfies the compiler, as each of the four constants has a case.
    return null;
  }
  
  private CalSet[] errorTerms = new CalSet[3];
  
  /**
   * Derives each port's error terms from its standards and records which S-parameters can be
   * corrected; missing measurements fall back to zero, unity or a mirrored reflection, while open
   * and short readings that coincide make the source-match denominator zero.
   */
  public final void computeErrorTerms()
  {
    // Gets up to two entries per port: the reflection entry when open, short and load were all
    // measured, and the transmission entry when a thru was measured.
    ArrayList connected = new ArrayList(4);
    
    for (int i = 1; i <= 2; i++)
    {
      MeasurementRecord loadRecord = this.ports[i].loadStandard;
      MeasurementRecord openRecord = this.ports[i].openStandard;
      MeasurementRecord shortRecord = this.ports[i].shortStandard;
      MeasurementRecord thruRecord = this.ports[i].thruStandard;
      
      MeasurementRecord thruWhileLoadRecord = this.ports[i].thruWhileLoadStandard;
      MeasurementRecord thruReflectRecord = this.ports[i].thruReflectStandard;
      
      // A matched load reflects nothing ideally, so its reading is taken as the directivity error;
      // zero is used without a load.
      Complex directivity = loadRecord != null ? loadRecord.toComplex() : zero;
      this.errorTerms[i].directivity = directivity;
      
      // A missing open or short is substituted by mirroring the other one about the load
      Complex openGamma;
      Complex shortGamma; if ((openRecord != null) && (shortRecord != null)) {
        openGamma = openRecord.toComplex();
        shortGamma = shortRecord.toComplex();
        if (loadRecord != null) {
          connected.add(SParameter.fromPorts(i, i));
        }
      }
      else
      {
        if ((openRecord == null) && (shortRecord != null)) {
          shortGamma = shortRecord.toComplex();
          // Mirroring gives open = 2·Ed − short, so Ed 0.1 and short −0.9 give open 1.1.
          openGamma = Complex.difference(directivity, shortGamma).add(directivity);
        }
        else {
          if ((openRecord != null) && (shortRecord == null))
          {
            openGamma = openRecord.toComplex();
            shortGamma = Complex.difference(directivity, openGamma).add(directivity); } else {
            // With the default ideals of 1 and −1 these place o = 1 and s = −1, which yields Es =
            // 0 and Er = 1.
            openGamma = directivity.copy().addReal(1.0D);
            shortGamma = directivity.copy().addReal(-1.0D);
          }
        }
      }
      // From here openGamma and shortGamma hold readings relative to the directivity, o = Mo − Ed
      // and s = Ms − Ed.
      openGamma.subtract(directivity);
      shortGamma.subtract(directivity);
      
      // Ideal open and short reflections, adjusted by the owner's circuit models if present
      Complex idealOpen = Complex.fromRectangular(1.0D, 0.0D);
      Transform openCircuit = owner.getCircuit(i, StandardType.OPEN);
      if (openCircuit != null) {
        idealOpen = openCircuit.apply(frequency, idealOpen);
      }
      Complex idealShort = Complex.fromRectangular(-1.0D, 0.0D);
      Transform shortCircuit = owner.getCircuit(i, StandardType.SHORT);
      if (shortCircuit != null) {
        idealShort = shortCircuit.apply(frequency, idealShort);
      }
      Complex openTerm = idealOpen.multiply(openGamma);
      Complex numerator = Complex.difference(openTerm, idealShort.multiply(shortGamma));
      Complex denominator = Complex.difference(openGamma, shortGamma);
      // Es = (Γo·o − Γs·s)/(o − s) and Er = o·(Γo − Es). With ideals 1 and −1 these make x/(Er +
      // Es·x), the one-port form used in correct, give 1 at the open and −1 at the short: o = 0.9
      // and s = −0.8 give Es ≈ 0.0588 and Er ≈ 0.847, and 0.9/(0.847 + 0.0529) = 1.
      this.errorTerms[i].sourceMatch = Complex.quotient(numerator, denominator);
      Complex sourceTerm = Complex.product(this.errorTerms[i].sourceMatch, openGamma);
      // Kept non-inverted until the end of the loop because the loadMatch step divides by it;
      // inverting earlier would change that result.
      this.errorTerms[i].reflectionTracking = Complex.difference(openTerm, sourceTerm);
      
      // This reading, or zero, is subtracted from every transmission measurement of this port,
      // here and in correct.
      this.errorTerms[i].crosstalk = (thruWhileLoadRecord != null ? thruWhileLoadRecord.toComplex() : zero);
      
      // The reflection seen through the thru is one-port corrected as x/(x·Es + Er), using this
      // port's Ed and Es and the not yet inverted Er, and becomes the load match.
      if (thruReflectRecord != null) {
        Complex thruReflect = thruReflectRecord.toComplex().subtract(this.errorTerms[i].directivity);
        Complex loadDenominator = Complex.product(thruReflect, this.errorTerms[i].sourceMatch).add(this.errorTerms[i].reflectionTracking);
        this.errorTerms[i].loadMatch = thruReflect.divide(loadDenominator);
      } else {
        this.errorTerms[i].loadMatch = zero;
      }
      
      // Uses the loadMatch just computed, so that step must come first; without a thru the
      // tracking is unity and no transmission entry is recorded.
      if (thruRecord != null) {
        Complex thru = thruRecord.toComplex().subtract(this.errorTerms[i].crosstalk);
        Complex mismatch = Complex.product(this.errorTerms[i].loadMatch, this.errorTerms[i].sourceMatch).multiply(thru);
        // 1 / ((t − Ex)(1 − El·Es)). The product above must be built before subtract changes thru.
        this.errorTerms[i].transmissionTracking = thru.subtract(mismatch).reciprocal();
        // For port 1 this adds fromPorts(2, 1), for port 2 fromPorts(1, 2).
        connected.add(SParameter.fromPorts(3 - i, i));
      } else {
        this.errorTerms[i].transmissionTracking = unity;
      }
      // Stored inverted so that correction can multiply
      this.errorTerms[i].reflectionTracking = this.errorTerms[i].reflectionTracking.reciprocal();
    }
    
    // Replaced on each call, so a rerun drops entries whose standards have since been cleared.
    this.connections = ((SParameter[])connected.toArray(new SParameter[connected.size()]));
  }
  
  /**
   * Null until computeErrorTerms has run once.
   */
  public final SParameter[] getConnections() {
    return this.connections;
  }
  
  /**
   * Corrects in place whichever of the bin's four S-parameters are present; absent ones enter the
   * formulas as zero and stay null.
   */
  public final void correct(FrequencyBin bin)
  {
    // Exact double comparison, so a bin at 1.0000000001e9 is rejected by a record at 1e9.
    if (bin.frequency != this.frequency) {
      throw new IllegalArgumentException("Frequency mismatch");
    }
    

    // Each normalized term subtracts an offset error and multiplies by an inverted tracking term:
    // reflections use their own port's Ed and 1/Er, s21 uses port 1's crosstalk and Et, and s12
    // uses port 2's.
    Complex s11n = bin.s11 != null ? bin.s11.toComplex().subtract(this.errorTerms[1].directivity).multiply(this.errorTerms[1].reflectionTracking) : zero;
    

    Complex s22n = bin.s22 != null ? bin.s22.toComplex().subtract(this.errorTerms[2].directivity).multiply(this.errorTerms[2].reflectionTracking) : zero;
    

    Complex s12n = bin.s12 != null ? bin.s12.toComplex().subtract(this.errorTerms[2].crosstalk).multiply(this.errorTerms[2].transmissionTracking) : zero;
    

    Complex s21n = bin.s21 != null ? bin.s21.toComplex().subtract(this.errorTerms[1].crosstalk).multiply(this.errorTerms[1].transmissionTracking) : zero;
    
    // 1 + s·Es per port; when both transmissions are zero, s11 reduces to s11n/(1 + s11n·Es1).
    Complex port1Term = Complex.product(s11n, this.errorTerms[1].sourceMatch).addReal(1.0D);
    Complex port2Term = Complex.product(s22n, this.errorTerms[2].sourceMatch).addReal(1.0D);
    
    Complex transmissionLoop = Complex.product(s21n, s12n).multiply(this.errorTerms[1].loadMatch).multiply(this.errorTerms[2].loadMatch);
    
    // 1/D with D = (1 + s11n·Es1)(1 + s22n·Es2) − s21n·s12n·El1·El2, shared by all four results.
    Complex inverseDeterminant = Complex.product(port1Term, port2Term).subtract(transmissionLoop).reciprocal();
    
    if (bin.s11 != null) {
      Complex transmissionTerm = Complex.product(s21n, s12n).multiply(this.errorTerms[1].loadMatch);
      // s11 = (s11n·(1 + s22n·Es2) − s21n·s12n·El1)/D; s22 below swaps the ports.
      bin.s11.gamma = Complex.product(s11n, port2Term).subtract(transmissionTerm).multiply(inverseDeterminant);
    }
    

    if (bin.s22 != null) {
      Complex transmissionTerm = Complex.product(s21n, s12n).multiply(this.errorTerms[2].loadMatch);
      bin.s22.gamma = Complex.product(s22n, port1Term).subtract(transmissionTerm).multiply(inverseDeterminant);
    }
    

    if (bin.s21 != null) {
      // s21 = s21n·(1 + s22n·(Es2 − El1))/D; s12 below swaps the ports.
      bin.s21.gamma = Complex.difference(this.errorTerms[2].sourceMatch, this.errorTerms[1].loadMatch).multiply(s22n).addReal(1.0D).multiply(s21n).multiply(inverseDeterminant);
    }
    



    if (bin.s12 != null) {
      bin.s12.gamma = Complex.difference(this.errorTerms[1].sourceMatch, this.errorTerms[2].loadMatch).multiply(s11n).addReal(1.0D).multiply(s12n).multiply(inverseDeterminant);
    }
  }
  
  public final String toString()
  {
    return "TwoPortCalibrationRecord: Output Port 1: " + this.errorTerms[1] + "; Output Port 2: " + this.errorTerms[2];
  }
  
  /**
   * Renames the caller's record to the label, so each standard is written under the name readXml
   * routes on; a null record writes nothing.
   */
  private static void writeStandard(MeasurementRecord record, String label, XMLStreamWriter writer, boolean extended)
    throws XMLStreamException
  {
    if (record == null) {
      return;
    }
    record.name = label;
    // One to three decimals: −12.34567 becomes −12.346 and 5 becomes 5.0, so a reread power or
    // phase can differ by up to 0.0005.
    DecimalFormat format = new DecimalFormat("0.0##");
    writer.writeEmptyElement("record");
    if (record.name != null) {
      writer.writeAttribute("name", record.name);
    }
    // Full precision keeps the value identical when reread, which the exact frequency checks in
    // readXml and correct require.
    writer.writeAttribute("frequency", Double.toString(record.frequency));
    writer.writeAttribute("input", record.sParameter.name());
    writer.writeAttribute("power", format.format(record.power));
    writer.writeAttribute("phase", format.format(record.phase));
    if (extended) {
      writer.writeAttribute("phi", Integer.toString(record.phaseInfo));
      // Coefficients are only written when at least one of them is non-zero
      if ((record.rawPhases != null) && ((record.rawPhases[0] != 0.0D) | (record.rawPhases[1] != 0.0D) | (record.rawPhases[2] != 0.0D) | (record.rawPhases[3] != 0.0D))) {
        writer.writeAttribute("ph0", format.format(record.rawPhases[0]));
        writer.writeAttribute("ph1", format.format(record.rawPhases[1]));
        writer.writeAttribute("ph2", format.format(record.rawPhases[2]));
        writer.writeAttribute("ph3", format.format(record.rawPhases[3]));
      }
      if ((record.rawPowers != null) && ((record.rawPowers[0] != 0.0D) | (record.rawPowers[1] != 0.0D) | (record.rawPowers[2] != 0.0D) | (record.rawPowers[3] != 0.0D))) {
        writer.writeAttribute("pwr0", format.format(record.rawPowers[0]));
        writer.writeAttribute("pwr1", format.format(record.rawPowers[1]));
        writer.writeAttribute("pwr2", format.format(record.rawPowers[2]));
        writer.writeAttribute("pwr3", format.format(record.rawPowers[3]));
      }
    }
  }
  


  /**
   * Writes one calrecord carrying the frequency and one set per output port, each with a record
   * for every non-null standard of the six; extended adds phase info and non-zero raw
   * coefficients.
   */
  public final void writeXml(XMLStreamWriter writer, boolean extended)
    throws XMLStreamException
  {
    writer.writeStartElement("calrecord");
    writer.writeAttribute("frequency", Double.toString(this.frequency));
    for (int i = 1; i <= 2; i++) {
      PortStandards standards = this.ports[i];
      writer.writeStartElement("set");
      writer.writeAttribute("output", Integer.toString(i));
      writeStandard(standards.openStandard, "open", writer, extended);
      writeStandard(standards.shortStandard, "short", writer, extended);
      writeStandard(standards.loadStandard, "load", writer, extended);
      writeStandard(standards.thruWhileLoadStandard, "thruWhileLoad", writer, extended);
      writeStandard(standards.thruStandard, "thru", writer, extended);
      writeStandard(standards.thruReflectStandard, "thruReflect", writer, extended);
      
      writer.writeEndElement();
    }
    writer.writeEndElement();
  }
  
  /**
   * Reads the layout writeXml produces. Standards absent from the XML keep their current values,
   * and error terms are not recomputed.
   */
  public final void readXml(XMLStreamReader reader) throws XMLStreamException
  {
    reader.require(XMLStreamConstants.START_ELEMENT, null, "calrecord");
    // Defaults to 0.0 when the attribute is absent, which lets the first record supply the
    // frequency.
    this.frequency = XmlUtil.readDoubleAttribute(reader, "frequency", 0.0D);
    while (reader.nextTag() == XMLStreamConstants.START_ELEMENT) {
      reader.require(XMLStreamConstants.START_ELEMENT, null, "set");
      // Values other than 1 or 2 fail on the empty slot 0 or an index out of range, and a missing
      // attribute makes parseInt throw NumberFormatException.
      int i = Integer.parseInt(reader.getAttributeValue(null, "output"));
      PortStandards standards = this.ports[i];
      while (reader.nextTag() == XMLStreamConstants.START_ELEMENT) {
        reader.require(XMLStreamConstants.START_ELEMENT, null, "record");
        MeasurementRecord record = new MeasurementRecord(reader);
        // Without a frequency attribute, the record frequency is taken from the first record read
        if (this.frequency == 0.0D) {
          this.frequency = record.frequency;
        }
        else if (this.frequency != record.frequency) {
          throw new IllegalArgumentException("Frequency mismatch");
        }
        
        // Names other than the six written ones are ignored, a repeated name keeps the last
        // record, and a record without a name makes the String switch throw NullPointerException.
        switch (record.name) {
        case "thruReflect": 
          standards.thruReflectStandard = record;
          break;
        case "open": 
          standards.openStandard = record;
          break;
        case "short": 
          standards.shortStandard = record;
          break;
        case "load": 
          standards.loadStandard = record;
          break;
        case "thruWhileLoad": 
          standards.thruWhileLoadStandard = record;
          break;
        case "thru": 
          standards.thruStandard = record;
          break;
        }
      }
      reader.require(XMLStreamConstants.END_ELEMENT, null, "set");
    }
    reader.require(XMLStreamConstants.END_ELEMENT, null, "calrecord");
  }
  
  /**
   * Ascending by frequency; equal frequencies and any NaN comparison give 0, and a non-record
   * argument throws ClassCastException.
   */
  public final int compareTo(Object other) {
    TwoPortCalibrationRecord that = (TwoPortCalibrationRecord)other;
    if (this.frequency > that.frequency) return 1;
    if (this.frequency < that.frequency) return -1;
    return 0;
  }
}
