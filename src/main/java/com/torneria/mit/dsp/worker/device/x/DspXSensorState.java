/*
 * Sensor state type that adds nothing to DeviceWorkerState.
 */
package com.torneria.mit.dsp.worker.device.x;

import com.torneria.dsxp.driver.state.DeviceWorkerState;

public class DspXSensorState extends DeviceWorkerState {

}
