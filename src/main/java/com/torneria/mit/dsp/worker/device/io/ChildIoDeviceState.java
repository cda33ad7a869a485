/*
 * Empty worker state subclass that gives child IO devices their own state type.
 */
package com.torneria.mit.dsp.worker.device.io;

import com.torneria.dsxp.driver.state.DeviceWorkerState;

public class ChildIoDeviceState extends DeviceWorkerState {
}
