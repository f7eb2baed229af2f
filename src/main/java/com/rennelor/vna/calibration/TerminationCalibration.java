package com.rennelor.vna.calibration;

import com.rennelor.vna.Transform;
import com.rennelor.vna.measurement.MeasurementRecord;
import com.rennelor.vna.measurement.MeasurementResults;
import com.rennelor.vna.measurement.SParameter;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * A calibration with one circuit for each {@link SParameter}.  The circuit is applied to every
 * record of that S-parameter.  Only some S-parameters may have a circuit.
 */
public final class TerminationCalibration implements Calibration
{
	private static final SParameter[] terminations = SParameter.values();

	private Transform[] circuits = new Transform[ terminations.length ];
	/**
	 * Mirrors which circuits entries are non-null; only setCircuit keeps the two in step.
	 */
	private EnumSet active = EnumSet.noneOf( SParameter.class );

	public TerminationCalibration()
	{
	}

	public final void setCircuit( SParameter termination, Transform circuit )
	{
		final int i = termination.ordinal();
		circuits[ i ] = circuit;

		if( circuit != null )
			active.add( termination );
		else
			active.remove( termination );
	}

	public final Transform getCircuit( SParameter termination )
	{
		return circuits[ termination.ordinal() ];
	}

	@Override
	public final void correct( MeasurementResults results )
	{
		// A null circuit, or no records for that S-parameter, leaves those records untouched.
		for( final SParameter termination : terminations )
		{
			Transform circuit = circuits [ termination.ordinal() ];

			if( circuit == null )
				continue;

			final ArrayList al = results.recordsFor( termination );

			if( al == null )
				continue;

			for( final Object o : al )
			{
				MeasurementRecord item = ( MeasurementRecord ) o;
				// Gamma is replaced in place, so calling correct twice applies the circuit twice.
				item.gamma = circuit.apply( item.frequency, item.gamma );
			}
		}
	}

	/**
	 * Returns an array containing all {@link SParameter}s for which {@link #correct(MeasurementResults)} will actually
	 * make ANY change to item.  If appropriate circuits has not yet been set, they might not be listed.
	 */
	@Override
	public final SParameter[] getTerminations()
	{
		// An EnumSet lists its members in ordinal order, and a new array is built on each call.
		return ( SParameter[] ) active.toArray( new SParameter[ active.size() ] );
	}
}
