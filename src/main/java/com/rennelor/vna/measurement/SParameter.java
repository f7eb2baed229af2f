/*
 * Lists the four two-port S-parameters with their port numbers and distinct bit masks, which
 * combineMasks ORs together.
 */
package com.rennelor.vna.measurement;

public enum SParameter {

	S11 (1,1,1),
	S21 (2,1,2),
	S12 (1,2,4),
	S22 (2,2,8);

	public final int input;
	public final int output;
	public final int mask;
	
	SParameter(int input, int output, int mask) {
		this.input = input;
		this.output = output;
		this.mask = mask;
	}
	
	public static SParameter fromPorts(int input, int output) {
		// Ports outside 1..2 give null; otherwise the index is (output-1)*2 + (input-1), so
		// fromPorts(2,1) gives 1, which is S21.
		input--;
		output--;
		if (input < 0 || input > 1 || output < 0 || output > 1)
			return null;
		else
			return values()[(output << 1) + input];
	}
	
	public final boolean isReflection() {
		return (this.input == this.output);
	}

	public static int combineMasks(SParameter ... parameters) {
		int m = 0;
		for (SParameter s : parameters)
			m |= s.mask;
		return m;
	}
}
