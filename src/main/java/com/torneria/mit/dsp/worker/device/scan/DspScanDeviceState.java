package com.torneria.mit.dsp.worker.device.scan;

import com.torneria.mit.dsp.worker.device.state.BaseDeviceState;

/**
 * Scan device state: the base fields plus whether the last probe could read the serial number.
 */
public class DspScanDeviceState extends BaseDeviceState {

    private boolean detected;

    public boolean isDetected() {
        return detected;
    }

    public void setDetected(boolean detected) {
        this.detected = detected;
    }
}
