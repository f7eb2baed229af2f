package com.rennelor.vna.calibration;

import com.rennelor.vna.Transform;
import com.rennelor.vna.math.Complex;
import com.rennelor.vna.math.XmlUtil;
import com.rennelor.vna.measurement.FrequencyBin;
import com.rennelor.vna.measurement.MeasurementRecord;
import com.rennelor.vna.measurement.SParameter;

import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Calibration data for one frequency: the standards measured from each output port and the error
 * terms derived from them. Port numbers 1 and 2 index the arrays directly.
 */
public final class TwoPortCalibrationRecord
  implements Comparable
{
  public double frequency;
  private SParameter[] connections;
  private TwoPortCalibration owner;
  /**
   * Slot 0 stays null so port numbers can be used as indices, and a port index of 0 dereferences
   * null.
   */
  PortStandards[] ports = new PortStandards[3];
  
  /**
   * These constants go into error terms by reference. Since subtract changes its receiver, no
   * in-place operation may ever be applied to an error term.
   */
  private static final Complex zero = Complex.fromRectangular(0.0D, 0.0D);
  private static final Complex unity = Complex.fromRectangular(1.0D, 0.0D);
  
  public TwoPortCalibrationRecord(TwoPortCalibration paramTwoPortCalibration)
  {
    this.ports[1] = new PortStandards(this);
    this.ports[2] = new PortStandards(this);
    this.errorTerms[1] = new CalSet(this);
    this.errorTerms[2] = new CalSet(this);
    this.owner = paramTwoPortCalibration;
  }
  
  /**
   * The port must be 1 or 2. Returns null when that standard has not been set.
   */
  public final MeasurementRecord getStandard(int paramInt, StandardType paramStandardType) {
    PortStandards localPortStandards = this.ports[paramInt];
    switch (paramStandardType) {
    case OPEN: 
      return localPortStandards.openStandard;
    case SHORT: 
      return localPortStandards.shortStandard;
    case LOAD: 
      return localPortStandards.loadStandard;
    case THRU: 
      return localPortStandards.thruStandard;
    }
    return null;
  }
  
  /**
   * This is initialized before the constructor body runs, even though it is declared below the
   * constructor.
   */
  private CalSet[] errorTerms = new CalSet[3];
  
  /**
   * Must run before correct, which reads these terms. It also lists in connections the
   * S-parameters whose standards were present.
   */
  public final void computeErrorTerms()
  {
    // At most two entries per port: its reflection and one transmission path.
    ArrayList localArrayList = new ArrayList(4);
    
    for (int i = 1; i <= 2; i++)
    {
      MeasurementRecord localMeasurementRecord1 = this.ports[i].loadStandard;
      MeasurementRecord localMeasurementRecord2 = this.ports[i].openStandard;
      MeasurementRecord localMeasurementRecord3 = this.ports[i].shortStandard;
      MeasurementRecord localMeasurementRecord4 = this.ports[i].thruStandard;
      
      MeasurementRecord localMeasurementRecord5 = this.ports[i].thruWhileLoadStandard;
      MeasurementRecord localMeasurementRecord6 = this.ports[i].thruReflectStandard;
      
      // Without a load, directivity is taken as zero.
      Complex localComplex1 = localMeasurementRecord1 != null ? localMeasurementRecord1.toComplex() : zero;
      this.errorTerms[i].directivity = localComplex1;
      
      // A missing open or short is substituted by mirroring the other one about the load
      Complex localComplex2;
      Complex localComplex3; if ((localMeasurementRecord2 != null) && (localMeasurementRecord3 != null)) {
        localComplex2 = localMeasurementRecord2.toComplex();
        localComplex3 = localMeasurementRecord3.toComplex();
        // A reflection is listed only when open, short and load were all measured.
        if (localMeasurementRecord1 != null) {
          localArrayList.add(SParameter.fromPorts(i, i));
        }
      }
      else
      {
        if ((localMeasurementRecord2 == null) && (localMeasurementRecord3 != null)) {
          localComplex3 = localMeasurementRecord3.toComplex();
          localComplex2 = Complex.difference(localComplex1, localComplex3).add(localComplex1);
        }
        else {
          if ((localMeasurementRecord2 != null) && (localMeasurementRecord3 == null))
          {
            localComplex2 = localMeasurementRecord2.toComplex();
            localComplex3 = Complex.difference(localComplex1, localComplex2).add(localComplex1); } else {
            // copy keeps the load value, which may be the shared zero, unchanged. For load 0.1
            // this gives open 1.1 and short -0.9.
            localComplex2 = localComplex1.copy().addReal(1.0D);
            localComplex3 = localComplex1.copy().addReal(-1.0D);
          }
        }
      }
      // These subtract in place, turning both into offsets from directivity. In the default case
      // the offsets are exactly 1 and -1.
      localComplex2.subtract(localComplex1);
      localComplex3.subtract(localComplex1);
      
      // Ideal open and short reflections, adjusted by the owner's circuit models if present
      Complex localComplex4 = Complex.fromRectangular(1.0D, 0.0D);
      Transform localTransform2; if ((localTransform2 = owner.getCircuit(i, StandardType.OPEN)) != null) {
        localComplex4 = localTransform2.apply(frequency, localComplex4);
      }
      Complex localComplex5 = Complex.fromRectangular(-1.0D, 0.0D);
      Transform localTransform3; if ((localTransform3 = owner.getCircuit(i, StandardType.SHORT)) != null) {
        localComplex5 = localTransform3.apply(frequency, localComplex5);
      }
      Complex localComplex6 = localComplex4.multiply(localComplex2);
      Complex localComplex7 = Complex.difference(localComplex6, localComplex5.multiply(localComplex3));
      Complex localComplex8 = Complex.difference(localComplex2, localComplex3);
      // Es = (Γo·o − Γs·s) / (o − s), with o and s the offsets, so equal offsets divide by zero.
      // With offsets 1 and -1 and ideal standards: Es = (1 − 1) / 2 = 0.
      this.errorTerms[i].sourceMatch = Complex.quotient(localComplex7, localComplex8);
      Complex localComplex9 = Complex.product(this.errorTerms[i].sourceMatch, localComplex2);
      // Er = Γo·o − Es·o, which is 1 in the default case. It must stay uninverted until loadMatch
      // below has used it.
      this.errorTerms[i].reflectionTracking = Complex.difference(localComplex6, localComplex9);
      
      // Without a thru-while-load measurement, crosstalk is zero.
      this.errorTerms[i].crosstalk = (localMeasurementRecord5 != null ? localMeasurementRecord5.toComplex() : zero);
      
      if (localMeasurementRecord6 != null) {
        Complex localComplex10 = localMeasurementRecord6.toComplex().subtract(this.errorTerms[i].directivity);
        Complex localComplex11 = Complex.product(localComplex10, this.errorTerms[i].sourceMatch).add(this.errorTerms[i].reflectionTracking);
        // El = m / (m·Es + Er), where m is the thru-reflect reading less directivity. El is zero
        // without that measurement.
        this.errorTerms[i].loadMatch = localComplex10.divide(localComplex11);
      } else {
        this.errorTerms[i].loadMatch = zero;
      }
      
      if (localMeasurementRecord4 != null) {
        Complex localComplex11 = localMeasurementRecord4.toComplex().subtract(this.errorTerms[i].crosstalk);
        Complex localComplex12 = Complex.product(this.errorTerms[i].loadMatch, this.errorTerms[i].sourceMatch).multiply(localComplex11);
        // 1 / ((t − Ex)(1 − El·Es)). The product above must be built before subtract changes
        // localComplex11.
        this.errorTerms[i].transmissionTracking = localComplex11.subtract(localComplex12).reciprocal();
        // For port 1 this lists fromPorts(2, 1).
        localArrayList.add(SParameter.fromPorts(3 - i, i));
      } else {
        this.errorTerms[i].transmissionTracking = unity;
      }
      // Stored inverted so that correction can multiply
      this.errorTerms[i].reflectionTracking = this.errorTerms[i].reflectionTracking.reciprocal();
    }
    
    this.connections = ((SParameter[])localArrayList.toArray(new SParameter[localArrayList.size()]));
  }
  
  /**
   * Null until computeErrorTerms runs. The array is returned as held, not copied.
   */
  public final SParameter[] getConnections() {
    return this.connections;
  }
  
  /**
   * Corrects the bin in place. Missing S-parameters count as zero in the shared denominator and
   * stay null. The frequencies must match exactly.
   */
  public final void correct(FrequencyBin paramFrequencyBin)
  {
    if (paramFrequencyBin.frequency != this.frequency) {
      throw new IllegalArgumentException("Frequency mismatch");
    }
    

    // Normalized reading: (measured − Ed) times the stored reciprocal of Er.
    Complex localComplex1 = paramFrequencyBin.s11 != null ? paramFrequencyBin.s11.toComplex().subtract(this.errorTerms[1].directivity).multiply(this.errorTerms[1].reflectionTracking) : zero;
    

    Complex localComplex2 = paramFrequencyBin.s22 != null ? paramFrequencyBin.s22.toComplex().subtract(this.errorTerms[2].directivity).multiply(this.errorTerms[2].reflectionTracking) : zero;
    

    Complex localComplex3 = paramFrequencyBin.s12 != null ? paramFrequencyBin.s12.toComplex().subtract(this.errorTerms[2].crosstalk).multiply(this.errorTerms[2].transmissionTracking) : zero;
    

    Complex localComplex4 = paramFrequencyBin.s21 != null ? paramFrequencyBin.s21.toComplex().subtract(this.errorTerms[1].crosstalk).multiply(this.errorTerms[1].transmissionTracking) : zero;
    
    Complex localComplex5 = Complex.product(localComplex1, this.errorTerms[1].sourceMatch).addReal(1.0D);
    Complex localComplex6 = Complex.product(localComplex2, this.errorTerms[2].sourceMatch).addReal(1.0D);
    
    Complex localComplex7 = Complex.product(localComplex4, localComplex3).multiply(this.errorTerms[1].loadMatch).multiply(this.errorTerms[2].loadMatch);
    
    // 1/D, where D = (1 + S11n·Es1)(1 + S22n·Es2) − S21n·S12n·El1·El2. With no transmission
    // readings, S11 reduces to S11n / (1 + S11n·Es1).
    Complex localComplex8 = Complex.product(localComplex5, localComplex6).subtract(localComplex7).reciprocal();
    
    if (paramFrequencyBin.s11 != null) {
      Complex localComplex9 = Complex.product(localComplex4, localComplex3).multiply(this.errorTerms[1].loadMatch);
      paramFrequencyBin.s11.gamma = Complex.product(localComplex1, localComplex6).subtract(localComplex9).multiply(localComplex8);
    }
    

    if (paramFrequencyBin.s22 != null) {
      Complex localComplex9 = Complex.product(localComplex4, localComplex3).multiply(this.errorTerms[2].loadMatch);
      paramFrequencyBin.s22.gamma = Complex.product(localComplex2, localComplex5).subtract(localComplex9).multiply(localComplex8);
    }
    

    if (paramFrequencyBin.s21 != null) {
      // S21 = S21n·(1 + S22n·(Es2 − El1)) / D. S12 mirrors this with the port indices swapped.
      paramFrequencyBin.s21.gamma = Complex.difference(this.errorTerms[2].sourceMatch, this.errorTerms[1].loadMatch).multiply(localComplex2).addReal(1.0D).multiply(localComplex4).multiply(localComplex8);
    }
    



    if (paramFrequencyBin.s12 != null) {
      paramFrequencyBin.s12.gamma = Complex.difference(this.errorTerms[1].sourceMatch, this.errorTerms[2].loadMatch).multiply(localComplex1).addReal(1.0D).multiply(localComplex3).multiply(localComplex8);
    }
  }
  
  public final String toString()
  {
    return "TwoPortCalibrationRecord: Output Port 1: " + this.errorTerms[1] + "; Output Port 2: " + this.errorTerms[2];
  }
  
  /**
   * Overwrites the record's name with the label so readXml can map it back. Null records are
   * skipped.
   */
  private static void writeStandard(MeasurementRecord paramMeasurementRecord, String paramString, XMLStreamWriter paramXMLStreamWriter, boolean paramBoolean)
    throws XMLStreamException
  {
    if (paramMeasurementRecord == null) {
      return;
    }
    paramMeasurementRecord.name = paramString;
    // Keeps one to three decimals: 2 becomes "2.0" and 1.23456 becomes "1.235", so power and phase
    // lose precision on a round trip.
    DecimalFormat localDecimalFormat = new DecimalFormat("0.0##");
    paramXMLStreamWriter.writeEmptyElement("record");
    if (paramMeasurementRecord.name != null) {
      paramXMLStreamWriter.writeAttribute("name", paramMeasurementRecord.name);
    }
    // Written at full precision because readXml compares frequencies exactly.
    paramXMLStreamWriter.writeAttribute("frequency", Double.toString(paramMeasurementRecord.frequency));
    paramXMLStreamWriter.writeAttribute("input", paramMeasurementRecord.sParameter.name());
    paramXMLStreamWriter.writeAttribute("power", localDecimalFormat.format(paramMeasurementRecord.power));
    paramXMLStreamWriter.writeAttribute("phase", localDecimalFormat.format(paramMeasurementRecord.phase));
    if (paramBoolean) {
      // Extended attributes are written only when requested. Each coefficient array needs at least
      // four entries.
      paramXMLStreamWriter.writeAttribute("phi", Integer.toString(paramMeasurementRecord.phaseInfo));
      // Coefficients are only written when at least one of them is non-zero
      if ((paramMeasurementRecord.rawPhases != null) && ((paramMeasurementRecord.rawPhases[0] != 0.0D) | (paramMeasurementRecord.rawPhases[1] != 0.0D) | (paramMeasurementRecord.rawPhases[2] != 0.0D) | (paramMeasurementRecord.rawPhases[3] != 0.0D))) {
        paramXMLStreamWriter.writeAttribute("ph0", localDecimalFormat.format(paramMeasurementRecord.rawPhases[0]));
        paramXMLStreamWriter.writeAttribute("ph1", localDecimalFormat.format(paramMeasurementRecord.rawPhases[1]));
        paramXMLStreamWriter.writeAttribute("ph2", localDecimalFormat.format(paramMeasurementRecord.rawPhases[2]));
        paramXMLStreamWriter.writeAttribute("ph3", localDecimalFormat.format(paramMeasurementRecord.rawPhases[3]));
      }
      if ((paramMeasurementRecord.rawPowers != null) && ((paramMeasurementRecord.rawPowers[0] != 0.0D) | (paramMeasurementRecord.rawPowers[1] != 0.0D) | (paramMeasurementRecord.rawPowers[2] != 0.0D) | (paramMeasurementRecord.rawPowers[3] != 0.0D))) {
        paramXMLStreamWriter.writeAttribute("pwr0", localDecimalFormat.format(paramMeasurementRecord.rawPowers[0]));
        paramXMLStreamWriter.writeAttribute("pwr1", localDecimalFormat.format(paramMeasurementRecord.rawPowers[1]));
        paramXMLStreamWriter.writeAttribute("pwr2", localDecimalFormat.format(paramMeasurementRecord.rawPowers[2]));
        paramXMLStreamWriter.writeAttribute("pwr3", localDecimalFormat.format(paramMeasurementRecord.rawPowers[3]));
      }
    }
  }
  


  /**
   * One set per port, holding only the standards present, in a fixed order. The flag adds the
   * extended attributes.
   */
  public final void writeXml(XMLStreamWriter paramXMLStreamWriter, boolean paramBoolean)
    throws XMLStreamException
  {
    paramXMLStreamWriter.writeStartElement("calrecord");
    paramXMLStreamWriter.writeAttribute("frequency", Double.toString(this.frequency));
    for (int i = 1; i <= 2; i++) {
      PortStandards localPortStandards = this.ports[i];
      paramXMLStreamWriter.writeStartElement("set");
      paramXMLStreamWriter.writeAttribute("output", Integer.toString(i));
      writeStandard(localPortStandards.openStandard, "open", paramXMLStreamWriter, paramBoolean);
      writeStandard(localPortStandards.shortStandard, "short", paramXMLStreamWriter, paramBoolean);
      writeStandard(localPortStandards.loadStandard, "load", paramXMLStreamWriter, paramBoolean);
      writeStandard(localPortStandards.thruWhileLoadStandard, "thruWhileLoad", paramXMLStreamWriter, paramBoolean);
      writeStandard(localPortStandards.thruStandard, "thru", paramXMLStreamWriter, paramBoolean);
      writeStandard(localPortStandards.thruReflectStandard, "thruReflect", paramXMLStreamWriter, paramBoolean);
      
      paramXMLStreamWriter.writeEndElement();
    }
    paramXMLStreamWriter.writeEndElement();
  }
  
  /**
   * Reads the layout writeXml produces; 1 and 2 are START_ELEMENT and END_ELEMENT. Standards
   * absent from the XML keep their current values, and error terms are not recomputed.
   */
  public final void readXml(XMLStreamReader paramXMLStreamReader) throws XMLStreamException
  {
    paramXMLStreamReader.require(1, null, "calrecord");
    this.frequency = XmlUtil.readDoubleAttribute(paramXMLStreamReader, "frequency", 0.0D);
    while (paramXMLStreamReader.nextTag() == 1) {
      paramXMLStreamReader.require(1, null, "set");
      // The output attribute must be 1 or 2.
      int i = Integer.parseInt(paramXMLStreamReader.getAttributeValue(null, "output"));
      PortStandards localPortStandards = this.ports[i];
      while (paramXMLStreamReader.nextTag() == 1) {
        paramXMLStreamReader.require(1, null, "record");
        MeasurementRecord localMeasurementRecord = new MeasurementRecord(paramXMLStreamReader);
        // Without a frequency attribute, the record frequency is taken from the first record read
        if (this.frequency == 0.0D) {
          this.frequency = localMeasurementRecord.frequency;
        }
        else if (this.frequency != localMeasurementRecord.frequency) {
          throw new IllegalArgumentException("Frequency mismatch");
        }
        
        // A null name throws NullPointerException here. Unknown names are ignored.
        switch (localMeasurementRecord.name) {
        case "thruReflect": 
          localPortStandards.thruReflectStandard = localMeasurementRecord;
          break;
        case "open": 
          localPortStandards.openStandard = localMeasurementRecord;
          break;
        case "short": 
          localPortStandards.shortStandard = localMeasurementRecord;
          break;
        case "load": 
          localPortStandards.loadStandard = localMeasurementRecord;
          break;
        case "thruWhileLoad": 
          localPortStandards.thruWhileLoadStandard = localMeasurementRecord;
          break;
        case "thru": 
          localPortStandards.thruStandard = localMeasurementRecord;
          break;
        }
      }
      paramXMLStreamReader.require(2, null, "set");
    }
    paramXMLStreamReader.require(2, null, "calrecord");
  }
  
  /**
   * Orders by ascending frequency. NaN compares equal to everything, and other types throw
   * ClassCastException.
   */
  public final int compareTo(Object paramObject) {
    TwoPortCalibrationRecord localTwoPortCalibrationRecord1 = (TwoPortCalibrationRecord)paramObject;
    TwoPortCalibrationRecord localTwoPortCalibrationRecord2 = this;
    if (this.frequency > localTwoPortCalibrationRecord1.frequency) return 1;
    if (localTwoPortCalibrationRecord2.frequency < localTwoPortCalibrationRecord1.frequency) return -1;
    return 0;
  }
}
