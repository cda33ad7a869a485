/*
 * Records one worksheet item task: its start and end weights with their times and confidences, the
 * inventory at start and end, planned and completed quantities, a flow direction and a running
 * flag. The task is fixed at construction, and WtDauWorksheetStateContainer keys the record by the
 * task's id. All other fields are plain setters with no validation or derivation, so completeQty
 * is never computed from the inventories here. BigDecimal fields stay null and numeric ones zero
 * until set. The container's active lookup treats a record as active only while running is true
 * and the task is not complete.
 */
package com.torneria.mit.dsp.worker.dau.wt.state;

import com.torneria.dsxp.warehouse.worksheet.task.WorksheetItemPerformTask;

import java.math.BigDecimal;

public class WtDauWorksheetState {

	/**
	 * Final and used by addWorksheet through id(), so a null task makes adding this record throw a
	 * NullPointerException.
	 */
	private final WorksheetItemPerformTask task;
	private double weightStart;
	private long weightStartTime;
	private double weightStartConfidence;
	private double weightEnd;
	private long weightEndTime;
	private double weightEndConfidence;
	/**
	 * Null until set; code that subtracts these must check them first.
	 */
	private BigDecimal inventoryStart;
	private BigDecimal inventoryEnd;
	private BigDecimal planQty;
	private BigDecimal completeQty;

	private int flowDir;

	/**
	 * Starts false, so a new record is never returned as active by the container until
	 * setRunning(true) is called.
	 */
	private boolean running = false;

	public WtDauWorksheetState(WorksheetItemPerformTask task) {
		this.task = task;
	}

	public double getWeightStartConfidence() {
		return weightStartConfidence;
	}

	public void setWeightStartConfidence(double weightStartConfidence) {
		this.weightStartConfidence = weightStartConfidence;
	}

	public double getWeightEndConfidence() {
		return weightEndConfidence;
	}

	public void setWeightEndConfidence(double weightEndConfidence) {
		this.weightEndConfidence = weightEndConfidence;
	}

	public WorksheetItemPerformTask getTask() {
		return task;
	}

	public double getWeightStart() {
		return weightStart;
	}

	public void setWeightStart(double weightStart) {
		this.weightStart = weightStart;
	}

	public long getWeightStartTime() {
		return weightStartTime;
	}

	public void setWeightStartTime(long weightStartTime) {
		this.weightStartTime = weightStartTime;
	}

	public double getWeightEnd() {
		return weightEnd;
	}

	public void setWeightEnd(double weightEnd) {
		this.weightEnd = weightEnd;
	}

	public long getWeightEndTime() {
		return weightEndTime;
	}

	public void setWeightEndTime(long weightEndTime) {
		this.weightEndTime = weightEndTime;
	}

	public BigDecimal getInventoryStart() {
		return inventoryStart;
	}

	public void setInventoryStart(BigDecimal inventoryStart) {
		this.inventoryStart = inventoryStart;
	}

	public BigDecimal getInventoryEnd() {
		return inventoryEnd;
	}

	public void setInventoryEnd(BigDecimal inventoryEnd) {
		this.inventoryEnd = inventoryEnd;
	}

	public BigDecimal getPlanQty() {
		return planQty;
	}

	public void setPlanQty(BigDecimal planQty) {
		this.planQty = planQty;
	}

	public BigDecimal getCompleteQty() {
		return completeQty;
	}

	public void setCompleteQty(BigDecimal completeQty) {
		this.completeQty = completeQty;
	}

	public int getFlowDir() {
		return flowDir;
	}

	public void setFlowDir(int flowDir) {
		this.flowDir = flowDir;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}
}
