/*
 * Mutable holder for the latest weight reading and its related values and flags, with plain
 * getters and setters and no logic or locking. Fields start at Java defaults (zero, false, and
 * null for the display text) until a caller sets them. Nothing ties one field to another, so
 * callers must keep them consistent.
 */
package com.torneria.mit.dsp.worker.device.sensor.state;

public class DspWeightState {

    /**
     * Stays zero until a caller sets it; nothing here increments it.
     */
    private int readingCounter;
    private double highWeight;
    private double weightConfidence;
    private long weightTime;

    /**
     * Text form of the weight, kept apart from the numeric fields and null until set.
     */
    private String displayWeight;

    private boolean stable;
    private double zeroOffset;

    public long getWeightTime() {
        return weightTime;
    }

    public void setWeightTime(long weightTime) {
        this.weightTime = weightTime;
    }

    public double getWeightConfidence() {
        return weightConfidence;
    }

    public void setWeightConfidence(double weightConfidence) {
        this.weightConfidence = weightConfidence;
    }

    public int getReadingCounter() {
        return readingCounter;
    }

    public void setReadingCounter(int readingCounter) {
        this.readingCounter = readingCounter;
    }

    public double getHighWeight() {
        return highWeight;
    }

    public void setHighWeight(double highWeight) {
        this.highWeight = highWeight;
    }

    public String getDisplayWeight() {
        return displayWeight;
    }

    public void setDisplayWeight(String displayWeight) {
        this.displayWeight = displayWeight;
    }

    public boolean isStable() {
        return stable;
    }

    public void setStable(boolean stable) {
        this.stable = stable;
    }

    public double getZeroOffset() {
        return zeroOffset;
    }

    public void setZeroOffset(double zeroOffset) {
        this.zeroOffset = zeroOffset;
    }
}
