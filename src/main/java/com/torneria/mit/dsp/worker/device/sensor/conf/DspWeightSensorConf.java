/*
 * Holds per-device sensor settings taken from a device node's definition properties; load fills
 * the single tracker flag, which a setter can also change directly.
 */
package com.torneria.mit.dsp.worker.device.sensor.conf;

import com.torneria.dsxp.define.DsxpNodeDefinitionProps;
import com.torneria.dsxp.tree.DsxpDeviceNode;
import com.torneria.dsxp.util.DeviceDefinitionUtils;

public class DspWeightSensorConf {

    private boolean trackerEnable = false;

    /**
     * Reads the boolean property "tracker" with false passed as the default; each call overwrites
     * any value set earlier through the setter.
     */
    public void load(DsxpDeviceNode node) {
        DsxpNodeDefinitionProps props = node.getDeviceDef().props();
        this.trackerEnable = DeviceDefinitionUtils.getBool(props, "tracker", false);
    }

    public boolean isTrackerEnable() {
        return trackerEnable;
    }

    public void setTrackerEnable(boolean trackerEnable) {
        this.trackerEnable = trackerEnable;
    }

}
