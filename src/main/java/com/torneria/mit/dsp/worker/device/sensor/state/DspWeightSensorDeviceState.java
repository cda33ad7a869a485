/*
 * Weight device state that exposes one per-instance tracker state object through the base
 * weight-state type.
 */
package com.torneria.mit.dsp.worker.device.sensor.state;

public class DspWeightSensorDeviceState extends SimpleWeightDeviceState {

    private final DspWeightState weightState = new DspWeightTrackerState();

    @Override
    public DspWeightState weightState() {
        return weightState;
    }

}
