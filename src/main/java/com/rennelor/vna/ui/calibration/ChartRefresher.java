package com.rennelor.vna.ui.calibration;

final class ChartRefresher implements Runnable {
	
	private CalibrationPanel calibrationPanel;
	
	ChartRefresher(CalibrationPanel calibrationPanel) {
		this.calibrationPanel = calibrationPanel;
	}

	@Override
	public final void run() {
		// Once the window is disposed the panel is no longer displayable, which ends the measuring
		// loop.
		if(calibrationPanel.isDisplayable())
			calibrationPanel.updateCharts();
		else
			/*
			 * The calibration panel is no longer being displayed, 
			 * so the measurement is stopped as well.
			 */
			calibrationPanel.stopMeasurement = true;
	}
}
