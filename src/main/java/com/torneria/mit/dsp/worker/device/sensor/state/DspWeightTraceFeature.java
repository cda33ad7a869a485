/*
 * A mutable record for one weight trace point: each setter stores its value as given and each
 * getter returns it unchanged, with no check, default or derivation between fields, so timestamp
 * is not computed from elapsedTime here and whoever fills the record must set both.
 */
package com.torneria.mit.dsp.worker.device.sensor.state;

/**
 * One trace point read from a weight tracker. traceType is one of WeightFeatureTypes, timestamp is
 * the absolute time in ms (the reply's reference time minus elapsedTime) and highGross the gross
 * weight at that point.
 */
public class DspWeightTraceFeature {

    private int featureNo;
    /**
     * An int offset kept apart from timestamp; setting either field leaves the other as it was.
     */
    private int elapsedTime;
    private long timestamp;
    private int traceType;
    private int firstState;
    private int confidence;
    private int secondState;
    private double highGross;

    public int getFeatureNo() {
        return featureNo;
    }

    public void setFeatureNo(int featureNo) {
        this.featureNo = featureNo;
    }

    public int getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(int elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getTraceType() {
        return traceType;
    }

    public void setTraceType(int traceType) {
        this.traceType = traceType;
    }

    public int getFirstState() {
        return firstState;
    }

    public void setFirstState(int firstState) {
        this.firstState = firstState;
    }

    public int getConfidence() {
        return confidence;
    }

    public void setConfidence(int confidence) {
        this.confidence = confidence;
    }

    public int getSecondState() {
        return secondState;
    }

    public void setSecondState(int secondState) {
        this.secondState = secondState;
    }

    public double getHighGross() {
        return highGross;
    }

    public void setHighGross(double highGross) {
        this.highGross = highGross;
    }

    @Override
    public String toString() {
        // Shows only the feature number, trace type and gross weight, e.g. feature 3 of type 1 at
        // 2.5 gives "3(1):2.5"; times, states and confidence are left out.
        return featureNo + "(" + traceType + "):" + highGross;
    }
}
