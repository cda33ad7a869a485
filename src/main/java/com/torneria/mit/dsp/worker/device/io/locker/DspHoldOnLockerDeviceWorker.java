/*
 * A pulse locker variant whose defaults set both reverse flags to true and the pulse duration to
 * 3000 instead of the parent's 500.
 */
package com.torneria.mit.dsp.worker.device.io.locker;

import com.torneria.dsxp.define.DsxpNodeDefinitionProps;
import com.torneria.dsxp.tree.DsxpDeviceNode;
import com.torneria.dsxp.util.DeviceDefinitionUtils;

public class DspHoldOnLockerDeviceWorker extends DspPulseLockerDeviceWorker {
    public static final int PULSE_DURATION = 3000;
    public static final String DEVICE_TYPE = "locker_hold_on";

    public DspHoldOnLockerDeviceWorker(final DsxpDeviceNode node) {
        super(node);
    }

    @Override
    protected void loadDefaultProps() {
        DsxpNodeDefinitionProps props = node().getDeviceDef().props();
        DeviceDefinitionUtils.setPropsIfAbsent(props, "io_output_reverse", "true");
        DeviceDefinitionUtils.setPropsIfAbsent(props, "io_input_reverse", "true");
        DeviceDefinitionUtils.setPropsIfAbsent(props, "io_pulse_duration", String.valueOf(PULSE_DURATION));
    }
}
