/*
 * Holds the output pin numbers for the red, yellow and blue lamps on one I/O page. They start as
 * 0, 1 and 2 and are replaced by the "red", "yellow" and "blue" props when resolveProps runs.
 */
package com.torneria.mit.dsp.worker.device.io.light;

import com.torneria.dsxp.define.DsxpNodeDefinitionProps;
import com.torneria.dsxp.tree.DsxpDeviceNode;
import com.torneria.dsxp.util.DeviceDefinitionUtils;
import com.torneria.mit.dsp.worker.device.io.ChildIoDeviceConf;

public class DspTriColourLightDeviceConf extends ChildIoDeviceConf {

    
    private int redOutPin = 0;

    private int yellowOutPin = 1;

    private int blueOutPin = 2;

    public DspTriColourLightDeviceConf(DsxpDeviceNode deviceNode) {
        super(deviceNode);
    }

    
    @Override
    public void resolveProps() {
        super.resolveProps();
        
        DsxpDeviceNode deviceNode = getDeviceNode();
        DsxpNodeDefinitionProps props = deviceNode.getDeviceDef().props();
        
        // Each default equals the field's initial value, so a missing prop leaves the pin as
        // constructed.
        this.redOutPin = DeviceDefinitionUtils.getInt(props, "red", 0);
        this.yellowOutPin = DeviceDefinitionUtils.getInt(props, "yellow", 1);
        this.blueOutPin = DeviceDefinitionUtils.getInt(props, "blue", 2);
    }

    public int getRedOutPin() {
        return redOutPin;
    }

    public void setRedOutPin(int redOutPin) {
        this.redOutPin = redOutPin;
    }

    public int getYellowOutPin() {
        return yellowOutPin;
    }

    public void setYellowOutPin(int yellowOutPin) {
        this.yellowOutPin = yellowOutPin;
    }

    public int getBlueOutPin() {
        return blueOutPin;
    }

    public void setBlueOutPin(int blueOutPin) {
        this.blueOutPin = blueOutPin;
    }

}
