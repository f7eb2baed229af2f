/*
 * Runs a point through an ordered list of transforms, feeding each one's output to the next.
 */
package com.rennelor.vna.circuits;

import com.rennelor.vna.Transform;
import com.rennelor.vna.math.Complex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CircuitChain implements Transform {
	private ArrayList elements = new ArrayList();
	/**
	 * Copies the given list, so later changes to the caller's list do not alter the chain.
	 */
	public final void setElements(List newElements) { elements = new ArrayList(newElements); }
	@Override
	public final Complex apply(double frequency, Complex point) {
		for (Iterator it = elements.iterator(); it.hasNext(); ) {
			Transform element = (Transform) it.next();
			point = element.apply(frequency, point);
		}
		return point;
	}
}
