/*
 * Extends the float value filter so that confidence and timestamp are stored only when the parent
 * filter's one-argument update returns true, keeping them paired with accepted weights.
 */
package com.torneria.mit.dsp.weight.measured;

import com.torneria.mit.dsp.util.FloatValueFilter;

public class MeasuredWeightFilter extends FloatValueFilter {

    private double confidence;
    private long timestamp;

    public boolean update(double weight, double confidence, long timestamp) {
        boolean updated = super.update(weight);
        if (updated) {
            this.confidence = confidence;
            this.timestamp = timestamp;
        }
        return updated;
    }

    public double getConfidence() {
        return confidence;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
