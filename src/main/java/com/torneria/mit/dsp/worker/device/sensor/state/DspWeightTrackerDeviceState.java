/*
 * Weight device state whose tracker state is one final object returned by all three accessors, so
 * a change made through any of them is seen by the others.
 */
package com.torneria.mit.dsp.worker.device.sensor.state;

public class DspWeightTrackerDeviceState extends SimpleWeightDeviceState {

    private final DspWeightTrackerState trackerState = new DspWeightTrackerState();

    public DspWeightTrackerState getTrackerState() {
        return trackerState;
    }

    @Override
    public DspWeightState weightState() {
        return trackerState;
    }

    public DspWeightTrackerState trackerState() {
        return trackerState;
    }

}
