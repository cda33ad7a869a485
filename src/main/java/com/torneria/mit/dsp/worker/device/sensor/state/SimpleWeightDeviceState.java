/*
 * Abstract base for weight devices. It adds a capacity and one weighting-parameter object to the
 * base device state and leaves the choice of weight state to subclasses.
 */
package com.torneria.mit.dsp.worker.device.sensor.state;

import com.torneria.mit.dsp.worker.device.sensor.WeightingParams;
import com.torneria.mit.dsp.worker.device.state.BaseDeviceState;

import java.math.BigDecimal;

public abstract class SimpleWeightDeviceState extends BaseDeviceState {

    private BigDecimal capacity;  //Max capacity
    /**
     * Created once and final, with no setter, so changes must go through the returned object.
     */
    private final WeightingParams weightingParams = new WeightingParams();

    public abstract DspWeightState weightState();

    public BigDecimal getCapacity() {
        return capacity;
    }

    public void setCapacity(BigDecimal capacity) {
        this.capacity = capacity;
    }

    public WeightingParams getWeightingParams() {
        return weightingParams;
    }

}
