package com.rennelor.vna.ui.chart;

public final class AxisZoom {
	public double min, max, step;
	int divisions;
	public double lowerLimit;
	public double upperLimit;
	private double[] steps; // predefined set of step sizes
	private int stepIndex;
	
	public AxisZoom(double min, double max, int divisions) {
		this.min = min;
		this.max = max;
		this.divisions = 10; // always use 10 regardless
		// With 10 divisions, 0 to 100 gives a step of 10 until setSteps replaces it.
		this.step = (max - min) / this.divisions;
	}

	/** Set required step sizes. */
	public final void setSteps(double[] steps, int initialIndex) {
		// steps must run from smallest to largest: zoomIn moves to a lower index, zoomOut to a
		// higher one. initialIndex must lie in the array. Call before canZoomOut.
		this.steps = steps;
		this.stepIndex = initialIndex;
		step = steps[initialIndex];
	}
	
	/** Set hard limits. */
	public final void setLimits(double min, double max) {
		lowerLimit = min;
		upperLimit = max;
	}
	
	private double span() {
		return max - min;
	}
	
	public final boolean canPanRight() {
		return max < upperLimit;
	}
	
	public final boolean canPanLeft() {
		return min > lowerLimit;
	}

	public final boolean canZoomIn() {
		return stepIndex > 0;
	}
	
	public final boolean canZoomOut() {
		return stepIndex < steps.length - 1;
	}
	
	/**
	 * Rounds to the nearest multiple of the current step: step 5 turns 12.4 into 10.
	 */
	private double snap(double value) {
		return Math.round(value / step) * step;
	}

	public final void zoomIn() {
		if (stepIndex == 0)
			return;
		step = steps[--stepIndex];
		// Centre minus half the new span, snapped, becomes the lower edge.
		double mid = snap(0.5 * (min + max) - 0.5 * step * divisions);
		min = mid;
		max = mid + step * divisions;
	}

	public final void zoomOut() {
		if (stepIndex >= steps.length - 1)
			return;
		step = steps[++stepIndex];
		// Example: 25 to 75 with new step 10 gives span 100 and lower edge 0, so 0 to 100.
		double mid = snap(0.5 * (min + max) - 0.5 * step * divisions);
		min = mid;
		// The range is shifted inside the limits, keeping its span. If the span exceeds the
		// limits, min ends below lowerLimit.
		if (min < lowerLimit)
			min = lowerLimit;
		max = min + step * divisions;
		if (max > upperLimit) {
			max = upperLimit;
			min = max - step * divisions;
		}
	}
	
	/**
	 * Linear map with min at 0 and max at lim: 0 to 100 over 500 pixels puts 30 at 150. No flip
	 * for screen y.
	 */
	public final int toPixel(double n, int lim) {
		double scale = lim / span();
		return (int) Math.round((n - min) * scale);
	}
}
