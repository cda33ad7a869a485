/*
 * Configures a single light bound to one input pin and one output pin of an I/O board page.
 * resolveProps extends the parent's resolution in two ways: it parses the device id into the two
 * pin numbers and reads a "tag" prop. If the id cannot be parsed, the error is logged and the pins
 * keep their previous values, which are zero on a fresh instance. The tag is still read in that
 * case.
 */
package com.torneria.mit.dsp.worker.device.io.light;

import com.torneria.dsxp.define.DsxpNodeDefinitionProps;
import com.torneria.dsxp.tree.DsxpDeviceNode;
import com.torneria.dsxp.util.DeviceDefinitionUtils;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.util.IOPinConfUtils;
import com.torneria.mit.dsp.worker.device.io.ChildIoDeviceConf;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DspLightDeviceConf extends ChildIoDeviceConf {
    private static final Logger log = LoggerFactory.getLogger(DspLightDeviceConf.class);

    /**
     * Used before resolveProps runs and when the "tag" prop is absent.
     */
    public static final String DEFAULT_TAG = "default";
    
    
    /**输入针脚*/
    private int inputPin;
    
    /**输出针脚*/
    private int outputPin;
    
    
    private String tag;

    
    public DspLightDeviceConf(DsxpDeviceNode deviceNode){
        super(deviceNode);
        this.tag = DEFAULT_TAG;
    }
    
    
    @Override
    public void resolveProps() {
        // The parent's props are resolved first, then this class's fields.
        super.resolveProps();
        DsxpDeviceNode deviceNode = this.getDeviceNode();
        
        // The pin numbers come from the device id string, not from the props.
        String deviceId = deviceNode.getDeviceDef().getDeviceId();
        try {
            IOPinConfUtils.PinConf pinConf = IOPinConfUtils.parsePinConf(deviceId);
            
            inputPin = pinConf.getFirstInputPin(0);
            outputPin = pinConf.getFirstOutputPin(0);
        } catch (MitDspException e) {
            log.error("{}:Can not resolve deviceID: {}", deviceNode, deviceId, e);
        }
        
        DsxpNodeDefinitionProps props = deviceNode.getDef().props();
        tag = DeviceDefinitionUtils.getStr(props, "tag", DEFAULT_TAG);
    }


    public int getInputPin() {
        return inputPin;
    }

    public void setInputPin(int inputPin) {
        this.inputPin = inputPin;
    }

    public int getOutputPin() {
        return outputPin;
    }

    public void setOutputPin(int outputPin) {
        this.outputPin = outputPin;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
