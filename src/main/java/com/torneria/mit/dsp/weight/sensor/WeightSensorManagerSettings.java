/*
 * Holds a single tracker-enabled flag, which is true until set otherwise.
 */
package com.torneria.mit.dsp.weight.sensor;

public class WeightSensorManagerSettings {

    private boolean trackerEnabled = true;

    public boolean isTrackerEnabled() {
        return trackerEnabled;
    }

    public void setTrackerEnabled(boolean trackerEnabled) {
        this.trackerEnabled = trackerEnabled;
    }
}
