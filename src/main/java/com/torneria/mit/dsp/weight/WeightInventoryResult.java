/*
 * Holds an earlier and a later snapshot of weight and inventory, each with value, confidence and
 * time, plus the deltas between them. setBeforeToAfter rolls the later snapshot into the earlier
 * slots so a new reading can be written to the after fields. Nothing here computes the deltas;
 * callers store them with their setters.
 */
package com.torneria.mit.dsp.weight;

import java.math.BigDecimal;

public class WeightInventoryResult {

    /**
     * Earlier weight snapshot, overwritten from the after fields by setBeforeToAfter.
     */
    private double weightBefore;

    private double weightBeforeConfidence;

    private long weightBeforeTime;

    /**
     * Latest weight snapshot. setBeforeToAfter leaves it in place until a caller writes a new
     * value.
     */
    private double weightAfter;

    private double weightAfterConfidence;

    private long weightAfterTime;

    /**
     * Stored, not derived, so nothing here keeps it equal to after minus before.
     */
    private double weightDelta;

    /**
     * BigDecimal fields start null, while the double and long fields start at 0.
     */
    private BigDecimal inventoryBefore;

    private double inventoryBeforeConfidence;

    private long inventoryBeforeTime;

    private BigDecimal inventoryAfter;

    private double inventoryAfterConfidence;

    private long inventoryAfterTime;

    /**
     * Null on a new instance and BigDecimal.ZERO after setBeforeToAfter.
     */
    private BigDecimal inventoryDelta;

    /**
     * Example: after weight 12.5 at time t with count 5 gives before weight 12.5 at t, before
     * count 5, weightDelta 0 and inventoryDelta ZERO. The after fields keep 12.5, 5 and t.
     */
    public void setBeforeToAfter() {
        weightBefore = weightAfter;
        weightBeforeConfidence = weightAfterConfidence;
        weightBeforeTime = weightAfterTime;
        weightDelta = 0;
        // Both fields now point to the same BigDecimal. Because BigDecimal is immutable, a later
        // setInventoryAfter does not change the before value.
        inventoryBefore = inventoryAfter;
        inventoryBeforeConfidence = inventoryAfterConfidence;
        inventoryBeforeTime = inventoryAfterTime;
        inventoryDelta = BigDecimal.ZERO;
    }

    public double getWeightBefore() {
        return weightBefore;
    }

    public void setWeightBefore(double weightBefore) {
        this.weightBefore = weightBefore;
    }

    public double getWeightBeforeConfidence() {
        return weightBeforeConfidence;
    }

    public void setWeightBeforeConfidence(double weightBeforeConfidence) {
        this.weightBeforeConfidence = weightBeforeConfidence;
    }

    public long getWeightBeforeTime() {
        return weightBeforeTime;
    }

    public void setWeightBeforeTime(long weightBeforeTime) {
        this.weightBeforeTime = weightBeforeTime;
    }

    public double getWeightAfter() {
        return weightAfter;
    }

    public void setWeightAfter(double weightAfter) {
        this.weightAfter = weightAfter;
    }

    public double getWeightAfterConfidence() {
        return weightAfterConfidence;
    }

    public void setWeightAfterConfidence(double weightAfterConfidence) {
        this.weightAfterConfidence = weightAfterConfidence;
    }

    public long getWeightAfterTime() {
        return weightAfterTime;
    }

    public void setWeightAfterTime(long weightAfterTime) {
        this.weightAfterTime = weightAfterTime;
    }

    public double getWeightDelta() {
        return weightDelta;
    }

    public void setWeightDelta(double weightDelta) {
        this.weightDelta = weightDelta;
    }

    public BigDecimal getInventoryBefore() {
        return inventoryBefore;
    }

    public void setInventoryBefore(BigDecimal inventoryBefore) {
        this.inventoryBefore = inventoryBefore;
    }

    public double getInventoryBeforeConfidence() {
        return inventoryBeforeConfidence;
    }

    public void setInventoryBeforeConfidence(double inventoryBeforeConfidence) {
        this.inventoryBeforeConfidence = inventoryBeforeConfidence;
    }

    public long getInventoryBeforeTime() {
        return inventoryBeforeTime;
    }

    public void setInventoryBeforeTime(long inventoryBeforeTime) {
        this.inventoryBeforeTime = inventoryBeforeTime;
    }

    public BigDecimal getInventoryAfter() {
        return inventoryAfter;
    }

    public void setInventoryAfter(BigDecimal inventoryAfter) {
        this.inventoryAfter = inventoryAfter;
    }

    public double getInventoryAfterConfidence() {
        return inventoryAfterConfidence;
    }

    public void setInventoryAfterConfidence(double inventoryAfterConfidence) {
        this.inventoryAfterConfidence = inventoryAfterConfidence;
    }

    public long getInventoryAfterTime() {
        return inventoryAfterTime;
    }

    public void setInventoryAfterTime(long inventoryAfterTime) {
        this.inventoryAfterTime = inventoryAfterTime;
    }

    public BigDecimal getInventoryDelta() {
        return inventoryDelta;
    }

    public void setInventoryDelta(BigDecimal inventoryDelta) {
        this.inventoryDelta = inventoryDelta;
    }

}
