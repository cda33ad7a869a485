/*
 * Describes one inventory update as a before/after pair of inventory readings and a before/after
 * pair of weight readings. Each reading carries a time and a confidence, and each pair has a
 * delta. The type is fixed when the object is built, and every other field is set one by one
 * through setters. Nothing in the class links the fields to each other, so a caller must fill each
 * value it needs.
 */
package com.torneria.mit.dsp.worker.dau.wt.event;

import java.math.BigDecimal;

public class WeightInventoryUpdateEventData {
    /**
     * These are the intended values for type, but the constructor accepts any int and does not
     * check it against them.
     */
    public static final int TYPE_TRACE = 1;
    public static final int TYPE_MEASURED = 2;
    /**
     * type is final and has no setter, so it is the only field that cannot change after
     * construction.
     */
    private final int type;

    /**
     * Inventory values are BigDecimal and stay null until set. inventoryDelta is stored as given
     * and is never computed from inventoryBefore and inventoryAfter, so a caller that sets only
     * the two endpoints leaves it null.
     */
    private BigDecimal inventoryBefore;
    /**
     * The times and confidences are primitives that default to 0 and 0.0, and no unit or range is
     * enforced on them.
     */
    private long inventoryBeforeTime;
    private double inventoryBeforeConfidence;
    private BigDecimal inventoryAfter;
    private long inventoryAfterTime;
    private double inventoryAfterConfidence;
    private BigDecimal inventoryDelta;
    /**
     * Weight values are primitive doubles, so an unset weight or weightDelta reads as 0.0 and
     * cannot be told apart from a real zero. weightDelta is also never derived from weightBefore
     * and weightAfter.
     */
    private double weightBefore;
    private long weightBeforeTime;
    private double weightBeforeConfidence;
    private double weightAfter;
    private long weightAfterTime;
    private double weightAfterConfidence;
    private double weightDelta;

    /**
     * The type chosen here stays with the object for its whole life, for example 2 for a measured
     * update.
     */
    public WeightInventoryUpdateEventData(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public BigDecimal getInventoryBefore() {
        return inventoryBefore;
    }

    public void setInventoryBefore(BigDecimal inventoryBefore) {
        this.inventoryBefore = inventoryBefore;
    }

    public long getInventoryBeforeTime() {
        return inventoryBeforeTime;
    }

    public void setInventoryBeforeTime(long inventoryBeforeTime) {
        this.inventoryBeforeTime = inventoryBeforeTime;
    }

    public double getInventoryBeforeConfidence() {
        return inventoryBeforeConfidence;
    }

    public void setInventoryBeforeConfidence(double inventoryBeforeConfidence) {
        this.inventoryBeforeConfidence = inventoryBeforeConfidence;
    }

    public BigDecimal getInventoryAfter() {
        return inventoryAfter;
    }

    public void setInventoryAfter(BigDecimal inventoryAfter) {
        this.inventoryAfter = inventoryAfter;
    }

    public long getInventoryAfterTime() {
        return inventoryAfterTime;
    }

    public void setInventoryAfterTime(long inventoryAfterTime) {
        this.inventoryAfterTime = inventoryAfterTime;
    }

    public double getInventoryAfterConfidence() {
        return inventoryAfterConfidence;
    }

    public void setInventoryAfterConfidence(double inventoryAfterConfidence) {
        this.inventoryAfterConfidence = inventoryAfterConfidence;
    }

    public BigDecimal getInventoryDelta() {
        return inventoryDelta;
    }

    public void setInventoryDelta(BigDecimal inventoryDelta) {
        this.inventoryDelta = inventoryDelta;
    }

    public double getWeightBefore() {
        return weightBefore;
    }

    public void setWeightBefore(double weightBefore) {
        this.weightBefore = weightBefore;
    }

    public long getWeightBeforeTime() {
        return weightBeforeTime;
    }

    public void setWeightBeforeTime(long weightBeforeTime) {
        this.weightBeforeTime = weightBeforeTime;
    }

    public double getWeightBeforeConfidence() {
        return weightBeforeConfidence;
    }

    public void setWeightBeforeConfidence(double weightBeforeConfidence) {
        this.weightBeforeConfidence = weightBeforeConfidence;
    }

    public double getWeightAfter() {
        return weightAfter;
    }

    public void setWeightAfter(double weightAfter) {
        this.weightAfter = weightAfter;
    }

    public long getWeightAfterTime() {
        return weightAfterTime;
    }

    public void setWeightAfterTime(long weightAfterTime) {
        this.weightAfterTime = weightAfterTime;
    }

    public double getWeightAfterConfidence() {
        return weightAfterConfidence;
    }

    public void setWeightAfterConfidence(double weightAfterConfidence) {
        this.weightAfterConfidence = weightAfterConfidence;
    }

    public double getWeightDelta() {
        return weightDelta;
    }

    public void setWeightDelta(double weightDelta) {
        this.weightDelta = weightDelta;
    }
}
