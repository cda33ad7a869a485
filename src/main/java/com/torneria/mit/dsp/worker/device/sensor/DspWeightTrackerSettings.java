/*
 * Holds the tracking switch read by DspWeightTracker; tracking starts enabled.
 */
package com.torneria.mit.dsp.worker.device.sensor;

public class DspWeightTrackerSettings {
    private boolean trackEnable = true;

    public boolean isTrackEnable() {
        return trackEnable;
    }

    public void setTrackEnable(boolean trackEnable) {
        this.trackEnable = trackEnable;
    }

}
