/*
 * Holds the live readings of a weight unit: a trace weight and a measured weight, each with a time
 * and a confidence, a display string, tare, gross and net weights, and a hosted flag. Every
 * accessor stores or returns its field with no checks, so no value is derived here; net is not
 * computed from gross and tare. Numeric fields start at zero and the display string at null until
 * set. The tare field is read and written by DspWTSimpleDauWorker during ticks and calibration.
 * The worksheet container is created once with the state and shared by everyone holding it.
 */
package com.torneria.mit.dsp.worker.dau.wt.state;

import com.torneria.dsxp.driver.state.DauWorkerState;

public class WtDauState extends DauWorkerState {
	private double traceWeight;
	private long traceWeightTime;
	private double traceWeightConfidence;

	private double measuredWeight;
	private long measuredWeightTime;
	private double measuredWeightConfidence;

	private String displayWeight;

	/**
	 * Pushed into the sensor settings on every tick and replaced after calibration, so this field
	 * is where the tare is kept between the two.
	 */
	private double tareWeight;
	/**
	 * Set separately from netWeight and tareWeight; no relation among the three is enforced.
	 */
	private double grossWeight;
	private double netWeight;

	/**
	 * Starts false and changes only through setHosted.
	 */
	private boolean hosted = false;

	/**
	 * Final and built eagerly, so getWorksheetStateContainer returns the same non-null instance
	 * for this state's whole life.
	 */
	private final WtDauWorksheetStateContainer worksheetStateContainer = new WtDauWorksheetStateContainer();

	public double getTareWeight() {
		return tareWeight;
	}

	public void setTareWeight(double tareWeight) {
		this.tareWeight = tareWeight;
	}

	public WtDauWorksheetStateContainer getWorksheetStateContainer() {
		return worksheetStateContainer;
	}

	public double getTraceWeight() {
		return traceWeight;
	}

	public void setTraceWeight(double traceWeight) {
		this.traceWeight = traceWeight;
	}

	public long getTraceWeightTime() {
		return traceWeightTime;
	}

	public void setTraceWeightTime(long traceWeightTime) {
		this.traceWeightTime = traceWeightTime;
	}

	public double getTraceWeightConfidence() {
		return traceWeightConfidence;
	}

	public void setTraceWeightConfidence(double traceWeightConfidence) {
		this.traceWeightConfidence = traceWeightConfidence;
	}

	public double getMeasuredWeight() {
		return measuredWeight;
	}

	public void setMeasuredWeight(double measuredWeight) {
		this.measuredWeight = measuredWeight;
	}

	public long getMeasuredWeightTime() {
		return measuredWeightTime;
	}

	public void setMeasuredWeightTime(long measuredWeightTime) {
		this.measuredWeightTime = measuredWeightTime;
	}

	public double getMeasuredWeightConfidence() {
		return measuredWeightConfidence;
	}

	public void setMeasuredWeightConfidence(double measuredWeightConfidence) {
		this.measuredWeightConfidence = measuredWeightConfidence;
	}

	public String getDisplayWeight() {
		return displayWeight;
	}

	public void setDisplayWeight(String displayWeight) {
		this.displayWeight = displayWeight;
	}

	public boolean isHosted() {
		return hosted;
	}

	public void setHosted(boolean hosted) {
		this.hosted = hosted;
	}

	public double getGrossWeight() {
		return grossWeight;
	}

	public void setGrossWeight(double grossWeight) {
		this.grossWeight = grossWeight;
	}

	public double getNetWeight() {
		return netWeight;
	}

	public void setNetWeight(double netWeight) {
		this.netWeight = netWeight;
	}
}
