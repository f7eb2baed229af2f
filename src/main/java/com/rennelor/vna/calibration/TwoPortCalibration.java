package com.rennelor.vna.calibration;

import com.rennelor.vna.RfMath;
import com.rennelor.vna.Transform;
import com.rennelor.vna.XmlWritable;
import com.rennelor.vna.data.SweepFile;
import com.rennelor.vna.math.XmlUtil;
import com.rennelor.vna.measurement.FrequencyBin;
import com.rennelor.vna.measurement.MeasurementRecord;
import com.rennelor.vna.measurement.MeasurementResults;
import com.rennelor.vna.measurement.SParameter;
import com.sun.xml.txw2.output.IndentingXMLStreamWriter;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeMap;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * A complete set of Open, Short and Thru calibration info.
 */
public final class TwoPortCalibration implements Calibration
{
	/**
	 * Keys are boxed doubles, so lookups need an exact match: a bin at 2.2e9 finds nothing stored
	 * at 2.2000001e9.
	 */
	private TreeMap records = new TreeMap(); // frequency to TwoPortCalibrationRecord
	private SParameter[] terminations;

	/**
	 * Arrays of length 3 are indexed by port number 1 or 2; index 0 is never written to the file.
	 */
	private Transform[] openCircuits;
	private Transform[] shortCircuits;
	private Transform[] thruCircuits;

	private File file;
	private SweepFile sourceInfo;

	/**
	 * Create a blank calibration
	 */
	public TwoPortCalibration()
	{
		clear();
		updateTerminations();
	}

	/**
	 * Read a calibration info from a previous file.  Throws an IOException if the file cannot
	 * be read, or an XMLStreamException if the file format is not understood.
	 */
	public TwoPortCalibration( File file ) throws IOException, XMLStreamException
	{
		this.file = file;
		try( FileReader fr = new FileReader( file ) )
		{
			XMLStreamReader sr = XmlUtil.INPUT_FACTORY.createXMLStreamReader( fr );

			//
			//  Kickstart the parser so we can read the tag attributes
			//
			sr.nextTag();
			readXml( sr );
			sr.close();
		}

		updateTerminations();
	}

	/**
	 * Removes all calibration information
	 */
	public final void clear()
	{
		records.clear();

		// Circuits are dropped too. Terminations are not recomputed here, so callers follow with
		// updateTerminations.
		openCircuits = new Transform[3];
		shortCircuits = new Transform[3];
		thruCircuits = new Transform[3];
	}

	/**
	 * Load only those S-parameters from <code>r</code> associated with the given
	 * <code>Termination</code> states (on ports 1 and 2).
	 *
	 * @exception IllegalArgumentException if only one of the ports is terminated in THRU,
	 * or a calibration record's frequency does not match the measured frequency.
	 */
	public final void loadMeasurements( StandardType port1, StandardType port2, MeasurementResults measurement )
	{
		// Each call replaces the source info, so the last loaded measurement is the one saved.
		sourceInfo = measurement.instrument;

		for( FrequencyBin fd : measurement.byFrequency.values() )
		{
			// A new record has frequency 0.0 until loadMeasurement gives it the bin's frequency.
			TwoPortCalibrationRecord cr = ( TwoPortCalibrationRecord ) records.get( fd.frequency );
			if( cr == null )
			{
				cr = new TwoPortCalibrationRecord( this );
				records.put( fd.frequency, cr );
			}
			loadMeasurement( fd, cr, port1, port2 );
		}
	}

	private static void loadMeasurement( FrequencyBin fd, TwoPortCalibrationRecord cr, StandardType port1, StandardType port2 )
	{
		//  A new record takes the frequency of the measurement
		if( cr.frequency == 0.0 )
			cr.frequency = fd.frequency;

		//  THRU must be on both ports, and the record must be for the same frequency
		if( ( port1 == StandardType.THRU || port2 == StandardType.THRU ) && port1 != port2 || cr.frequency != fd.frequency )
			throw new IllegalArgumentException();
		
		//  A THRU measurement sets the values of both ports at once
		if( port1 == StandardType.THRU )
		{
			// THRU measures both directions at once: s21 and s11 go to port 1, s12 and s22 to port
			// 2.
			cr.ports[ 1 ].thruStandard = fd.s21;
			cr.ports[ 1 ].thruReflectStandard = fd.s11;
			cr.ports[ 2 ].thruStandard = fd.s12;
			cr.ports[ 2 ].thruReflectStandard = fd.s22;
			return;
		}
		
		//  Set the port 1 calibrations for this frequency bin
		if( port1 != null ) 
		{
			switch( port1 )
			{
			case OPEN:
				// openPresent and shortPresent record whether the other port was in LOAD; the latest
				// OPEN or SHORT overwrites them.
				cr.ports[ 1 ].openPresent = port2 == StandardType.LOAD;
				cr.ports[ 1 ].openStandard = fd.s11;
				break;

			case SHORT:
				cr.ports[ 1 ].shortPresent = port2 == StandardType.LOAD;
				cr.ports[ 1 ].shortStandard = fd.s11;
				break;

			case LOAD:
				// port2 cannot be THRU here, because that pairing threw above.
				if( port2 != null )
				{
					switch( port2 )
					{
					case LOAD:
						// LOAD on both ports fills the load, thru-while-load and reflect-while-load
						// standards from one reading and marks loadPresent; the port 2 block fills
						// port 2 from the same measurement.
						cr.ports[ 1 ].loadStandard = fd.s11;
						cr.ports[ 1 ].thruWhileLoadStandard = fd.s21;
						cr.ports[ 1 ].loadPresent = true;
						cr.ports[ 1 ].reflectWhileLoadStandard = fd.s11;
						break;

					case SHORT:
						cr.ports[ 1 ].thruWhileShortStandard = fd.s11;
						break;

					case OPEN:
						cr.ports[ 1 ].thruWhileOpenStandard = fd.s11;
						break;
					}
				}
				else
				{
					// LOAD alone clears the reflect-while-load, thru-while-open and thru-while-short
					// standards so that paired-LOAD readings from an earlier sweep do not linger.
					cr.ports[ 1 ].loadStandard = fd.s11;
					cr.ports[ 1 ].thruWhileLoadStandard = fd.s21;
					cr.ports[ 1 ].loadPresent = false;
					cr.ports[ 1 ].reflectWhileLoadStandard = null;
					cr.ports[ 1 ].thruWhileOpenStandard = null;
					cr.ports[ 1 ].thruWhileShortStandard = null;
				}
				break;
			}
		}

		//  Set the port 2 calibrations for this frequency bin
		if( port2 != null )
		{
			switch( port2 )
			{
			case LOAD:
				if( port1 != null )
				{
					switch( port1 )
					{
					case LOAD:
						cr.ports[ 2 ].loadStandard = fd.s22;
						cr.ports[ 2 ].thruWhileLoadStandard = fd.s12;
						cr.ports[ 2 ].loadPresent = true;
						cr.ports[ 2 ].reflectWhileLoadStandard = fd.s22;
						break;

					case SHORT:
						cr.ports[ 2 ].thruWhileShortStandard = fd.s22;
						break;

					case OPEN:
						cr.ports[ 2 ].thruWhileOpenStandard = fd.s22;
						break;
					}
				}
				else
				{
					cr.ports[ 2 ].loadStandard = fd.s22;
					cr.ports[ 2 ].thruWhileLoadStandard = fd.s12;
					cr.ports[ 2 ].loadPresent = false;
					cr.ports[ 2 ].reflectWhileLoadStandard = null;
					cr.ports[ 2 ].thruWhileOpenStandard = null;
					cr.ports[ 2 ].thruWhileShortStandard = null;
				}
				break;

			case OPEN:
				cr.ports[ 2 ].openPresent = port1 == StandardType.LOAD;
				cr.ports[ 2 ].openStandard = fd.s22;
				break;

			case SHORT:
				cr.ports[ 2 ].shortPresent = port1 == StandardType.LOAD;
				cr.ports[ 2 ].shortStandard = fd.s22;
				break;
			}
		}
	}

	/**
	 * Collect S-Parameter measurements from each calibration record, where <code>port</code>
	 * is termined in <code>std</code>.
	 */
	public final ArrayList collectMeasurements( int port, StandardType std )
	{
		// Records without that standard are skipped, so the list may be shorter; it is in
		// ascending frequency.
		ArrayList ret = new ArrayList( records.size() );
		for( TwoPortCalibrationRecord cr : ( Collection<TwoPortCalibrationRecord> ) records.values() )
		{
			MeasurementRecord mr = cr.getStandard( port, std );
			if( mr != null )
				ret.add( mr );
		}
		return ret;
	}

	/**
	 * Return true if the first calibration record has a measurement for given port and termination.
	 */
	public final boolean hasMeasurement( int port, StandardType std )
	{
		if( records.isEmpty() )
			return false;

		// Only the lowest-frequency record is checked, so this holds only when every record
		// measured the same standards.
		TwoPortCalibrationRecord cr = ( TwoPortCalibrationRecord ) records.firstEntry().getValue();
		return cr.getStandard( port, std ) != null;
	}

	/**
	 * Replaces all calibration information with empty records over a fixed sweep; the arguments are not used.
	 */
	public final void setDefaultSweep( double startFreq, double endFreq, double stepFreq )
	{
		clear();
		// Fixed sweep of 2.2 to 2.7 GHz in 5 MHz steps gives 101 records. The sums are whole
		// numbers below 2^53, so they are exact doubles and keys match measured bins exactly.
		for( double f = 2200000000.0; f <= 2700000000.0; f += 5000000.0 )
		{
			TwoPortCalibrationRecord cr = new TwoPortCalibrationRecord( this );
			cr.frequency = f;
			records.put( f, cr );
		}
		updateTerminations();
	}

	public final void updateTerminations()
	{
		// Error terms of every record are recomputed before terminations are read from the
		// lowest-frequency record.
		for( TwoPortCalibrationRecord cr : ( Collection<TwoPortCalibrationRecord> ) records.values() )
			cr.computeErrorTerms();

		if( records.isEmpty() )
			terminations = new SParameter[0];
		else
		{
			TwoPortCalibrationRecord cr = ( TwoPortCalibrationRecord ) records.firstEntry().getValue();
			terminations = cr.getConnections();
		}
	}

	/**
	 * Insert a circuit to compensate for the effect of a <code>type</code> calibration (open, short, thru)
	 * on the given <code>port</code> (1 or 2).
	 *
	 * @exception IllegalArgumentException if <code>type</code> is LOAD.
	 */
	public final void setCircuit( int port, StandardType type, Transform circ )
	{
		// Port must be 0 to 2 or the array access throws; LOAD throws.
		switch( type )
		{
		case OPEN:
			openCircuits[ port ] = circ;
			break;

		case SHORT:
			shortCircuits[ port ] = circ;
			break;

		case THRU:
			thruCircuits[ port ] = circ;
			break;

		default:
			throw new IllegalArgumentException( "Circuit not possible for termination " + type );
		}
	}

	/**
	 * Return an inserted circuit.
	 *
	 * @see #setCircuit( int, StandardType, Transform  )
	 */
	public final Transform getCircuit( int port, StandardType type )
	{
		switch( type )
		{
		case OPEN:
			return openCircuits[ port ];

		case SHORT:
			return shortCircuits[ port ];

		case THRU:
			return thruCircuits[ port ];

		default:
			// LOAD returns null here, while setCircuit throws for it.
			return null;
		}
	}

	/**
	 * Returns true if item has any inserted circuits for port <code>port</code>
	 */
	public final boolean hasCircuits( int port )
	{
		return !( openCircuits[ port ] == null && shortCircuits[ port ] == null && thruCircuits[ port ] == null );
	}

	/**
	 * Corrects each frequency bin with the calibration record of the same frequency.  Bins without
	 * a record only get their raw values converted.
	 */
	@Override
	public final void correct( MeasurementResults measurement )
	{
		for( FrequencyBin fd : measurement.byFrequency.values() )
		{
			// Bins are matched to records by exact frequency.
			TwoPortCalibrationRecord cr = ( TwoPortCalibrationRecord ) records.get( fd.frequency );
			if( cr != null )
				cr.correct( fd );
			else
			{
				// Unmatched bins still get gamma set from the raw value, so every present
				// S-parameter ends with a gamma.
				if( fd.s11 != null )
					fd.s11.gamma = fd.s11.toComplex();
				if( fd.s12 != null )
					fd.s12.gamma = fd.s12.toComplex();
				if( fd.s21 != null )
					fd.s21.gamma = fd.s21.toComplex();
				if( fd.s22 != null )
					fd.s22.gamma = fd.s22.toComplex();
			}
		}
	}

	/**
	 * Returns an array containing all {@link SParameter}s for which {@link #correct(MeasurementResults)} will actually
	 * make ANY change to item.
	 */
	@Override
	public final SParameter[] getTerminations()
	{
		// The same array is returned each time, not a copy.
		return terminations;
	}

	public final File getFile()
	{
		return file;
	}

	private void readXml( XMLStreamReader sr ) throws XMLStreamException
	{
		// Reading replaces any earlier records and circuits.
		clear();

		sr.require( XMLStreamConstants.START_ELEMENT, null, "calibration" );
		// All four attributes must match exactly or the file is rejected.
		if( !"2_PORT".equals( sr.getAttributeValue( null, "type" ) ) || !"1,2".equals( sr.getAttributeValue( null, "outputs" ) ) || !"1,2".equals( sr.getAttributeValue( null, "inputs" ) ) || !"1.0".equals( sr.getAttributeValue( null, "version" ) ) )
			throw new XMLStreamException();

		while( sr.nextTag() == XMLStreamConstants.START_ELEMENT )
		{
			String m = sr.getName().getLocalPart();
			if( m.equals( "calrecord" ) )
			{
				TwoPortCalibrationRecord cr = new TwoPortCalibrationRecord( this );
				cr.readXml( sr );
				// A later calrecord with the same frequency replaces an earlier one.
				records.put( cr.frequency, cr );
			}
			else if( m.equals( "circuit" ) )
			{
				// A missing or unknown termination or port throws from valueOf or parseInt, not
				// XMLStreamException.
				StandardType type = StandardType.valueOf( sr.getAttributeValue( null, "termination" ) );
				int port = Integer.parseInt( sr.getAttributeValue( null, "port" ) );
				Transform circ = ( Transform ) RfMath.readElement( sr );
				switch( type )
				{
				case OPEN:
					openCircuits[ port ] = circ;
					break;

				case SHORT:
					shortCircuits[ port ] = circ;
					break;

				case THRU:
					thruCircuits[ port ] = circ;
					break;

				default:
					throw new XMLStreamException();
				}
				sr.nextTag();
				sr.require( XMLStreamConstants.END_ELEMENT, null, "circuit" );
			}
			else if( m.equals( "sourceinfo" ) )
			{
				// Source info is skipped, so sourceInfo is not restored from the file. A nested
				// element named sourceinfo would end the skip early.
				while( !( sr.nextTag() == XMLStreamConstants.END_ELEMENT && sr.getName().getLocalPart().equals( "sourceinfo" ) ) )
				{ // skip the source info
				}
			}
			else
				throw new XMLStreamException( "Unexpected element: " + m );
		}
		sr.require( XMLStreamConstants.END_ELEMENT, null, "calibration" );

		updateTerminations();
	}

	private static void writeCircuit( XMLStreamWriter sw, String term, int port, Transform circ ) throws XMLStreamException
	{
		if( circ == null )
		{
			return;
		}
		
		// Identity and non-XmlWritable circuits are not written, so they read back as null.
		if( !( circ instanceof XmlWritable ) || ( circ == Transform.IDENTITY ) )
		{
			return;
		}
		XmlWritable xw = ( XmlWritable ) circ;
		sw.writeStartElement( "circuit" );
		sw.writeAttribute( "port", Integer.toString( port ) );
		sw.writeAttribute( "termination", term );
		sw.writeAttribute( "class", xw.getClass().getName() );
		xw.writeXml( sw );
		sw.writeEndElement();
	}

	private void writeXml( XMLStreamWriter sw, boolean extended ) throws XMLStreamException
	{
		sw.writeStartElement( "calibration" );
		sw.writeAttribute( "type", "2_PORT" );
		sw.writeAttribute( "outputs", "1,2" );
		sw.writeAttribute( "inputs", "1,2" );
		sw.writeAttribute( "version", "1.0" );

		if( sourceInfo != null )
			sourceInfo.writeXml( sw );

		
		// Records are written in ascending frequency, then circuits; readXml accepts these
		// elements in any order.
		for( TwoPortCalibrationRecord cr : ( Collection<TwoPortCalibrationRecord> ) records.values() )
			cr.writeXml( sw, extended );

		for( int port = 1; port <= 2; ++port)
		{
			writeCircuit( sw, StandardType.OPEN.name(), port, openCircuits[ port ] );
			writeCircuit( sw, StandardType.SHORT.name(), port, shortCircuits[ port ] );
			writeCircuit( sw, StandardType.THRU.name(), port, thruCircuits[ port ] );
		}
		
		sw.writeEndElement();
	}

	/**
	 * Saves calibration results to an XML file.  Also sets the file returned by {@link #getFile}.
	 * With extended set, each record's extended attributes are written too.
	 * I/O and XML errors are passed on to the caller unchecked.
	 */
	public final void save( File file, boolean extended )
	{
		try( FileWriter fw = new FileWriter( file ) )
		{
			XMLStreamWriter sw = new IndentingXMLStreamWriter( XmlUtil.OUTPUT_FACTORY.createXMLStreamWriter( fw ) );
			sw.writeStartDocument();
			writeXml( sw, extended );
			sw.writeEndDocument();
			sw.close();
			fw.close();
			// The file is set only after the write and both closes succeed.
			this.file = file;
		}
		catch( Throwable t )
		{
			// Checked I/O and XML errors escape undeclared; this return is never reached.
			throw sneakyThrow( t );
		}
	}

	@Override
	public final String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append( "TwoPortCalibration:\n" );
		for( TwoPortCalibrationRecord cr : ( Collection<TwoPortCalibrationRecord> ) records.values() )
			sb.append( cr ).append( "\n" );

		return sb.toString();
	}

	/**
	 * Rethrows any throwable, checked or not, without declaring it.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow( Throwable t ) throws T
	{
		// The cast is erased, so nothing is checked here; T is inferred as RuntimeException at the
		// call site.
		throw ( T ) t;
	}
}
