/*
 * Describes one weight change as a type plus a pair of snapshots, each holding a feature number,
 * timestamp, weight and confidence. The factory sets only the type and leaves every other field at
 * zero. A record built from a single feature therefore shows zeros on the side that was never
 * filled.
 */
package com.torneria.mit.dsp.worker.device.sensor.state;

public class DspWeightUpdateRecord {

    /**
     * Holds either the feature's trace type or 0xFF for a record built from a dynamic pair, as set
     * by the tracker state.
     */
    private int type;

    /**
     * The before-side fields stay zero unless a before-dynamic feature fills them.
     */
    private int featureBefore;
    private long timestampBefore;
    private double weightBefore;
    private double confidenceBefore;

    private int featureAfter;
    private long timestampAfter;
    private double weightAfter;
    private double confidenceAfter;

    public static DspWeightUpdateRecord of(int type) {
        DspWeightUpdateRecord r = new DspWeightUpdateRecord();
        r.setType(type);
        return r;
    }

    public int getFeatureBefore() {
        return featureBefore;
    }

    public void setFeatureBefore(int featureBefore) {
        this.featureBefore = featureBefore;
    }

    public int getFeatureAfter() {
        return featureAfter;
    }

    public void setFeatureAfter(int featureAfter) {
        this.featureAfter = featureAfter;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTimestampBefore() {
        return timestampBefore;
    }

    public void setTimestampBefore(long timestampBefore) {
        this.timestampBefore = timestampBefore;
    }

    public double getWeightBefore() {
        return weightBefore;
    }

    public void setWeightBefore(double weightBefore) {
        this.weightBefore = weightBefore;
    }

    public long getTimestampAfter() {
        return timestampAfter;
    }

    public void setTimestampAfter(long timestampAfter) {
        this.timestampAfter = timestampAfter;
    }

    public double getWeightAfter() {
        return weightAfter;
    }

    public void setWeightAfter(double weightAfter) {
        this.weightAfter = weightAfter;
    }

    public double getConfidenceBefore() {
        return confidenceBefore;
    }

    public void setConfidenceBefore(double confidenceBefore) {
        this.confidenceBefore = confidenceBefore;
    }

    public double getConfidenceAfter() {
        return confidenceAfter;
    }

    public void setConfidenceAfter(double confidenceAfter) {
        this.confidenceAfter = confidenceAfter;
    }

    @Override
    public String toString() {
        // Prints the type in decimal. Example: type 255, feature 10 at 500.0, then feature 11 at
        // 320.0 gives Feature[255]:(10)500.0 -> (11)320.0.
        return "Feature[" + type + "]:(" + featureBefore + ")" + weightBefore + " -> (" + featureAfter + ")" + weightAfter;
    }
}
