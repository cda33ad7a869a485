package com.torneria.mit.dsp.worker.dau.wt.event;

/**
 * Event payload for one weight trace record: its type, feature number, time, weight and
 * confidence. Every field stays zero until it is set.
 */
public class WeightTraceFeatureEventValue {
    private int type;
    private int featureNo;
    private long timestamp;
    private double weight;
    private double confidence;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFeatureNo() {
        return featureNo;
    }

    public void setFeatureNo(int featureNo) {
        this.featureNo = featureNo;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getConfidence() {
        return confidence;
    }

    public void setConfidence(double confidence) {
        this.confidence = confidence;
    }
}
