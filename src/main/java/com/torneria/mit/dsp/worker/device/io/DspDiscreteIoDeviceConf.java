/*
 * Holds the page counts and pulse delay for a discrete I/O device, starting at one input page, one
 * output page and the protocol's default pulse delay. resolveProps replaces all three from the
 * device node's definition props. Values set through the setters before that call are overwritten,
 * and values read before it are the initial ones.
 */
package com.torneria.mit.dsp.worker.device.io;

import com.torneria.dsxp.define.DsxpNodeDefinitionProps;
import com.torneria.dsxp.tree.DsxpDeviceNode;
import com.torneria.dsxp.util.DeviceDefinitionUtils;
import com.torneria.mit.dsp.protocol.constants.MitDspConstants;

public class DspDiscreteIoDeviceConf {
     
    private int inputPages = 1;
    
    private int outputPages = 1;
    
    private int pulseDelay = MitDspConstants.DEFAULT_IO_PULSE_DELAY;

    /**
     * Kept so resolveProps can read the definition later; the constructor reads nothing from the
     * node.
     */
    private final DsxpDeviceNode deviceNode;
    
    
    public DspDiscreteIoDeviceConf(DsxpDeviceNode deviceNode) {
        this.deviceNode = deviceNode;
    }
    
    public int getInputPages() {
        return inputPages;
    }

    public void setInputPages(int inputPages) {
        this.inputPages = inputPages;
    }

    public int getOutputPages() {
        return outputPages;
    }

    public void setOutputPages(int outputPages) {
        this.outputPages = outputPages;
    }

    public int getPulseDelay() {
        return pulseDelay;
    }

    public void setPulseDelay(int pulseDelay) {
        this.pulseDelay = pulseDelay;
    }
    
    
    /**
     * Must run before the values mean anything beyond their initial ones;
     * DspDiscreteIoDeviceWorker.convertProps calls it.
     */
    public void resolveProps(){
        DsxpNodeDefinitionProps props = deviceNode.getDef().props();
        
        // Each third argument equals the field's initial value.
        this.inputPages = DeviceDefinitionUtils.getInt(props, "io_input_pages", 1);
        this.outputPages = DeviceDefinitionUtils.getInt(props, "io_output_pages", 1);       
        this.pulseDelay = DeviceDefinitionUtils.getInt(props, "io_pulse_delay", MitDspConstants.DEFAULT_IO_PULSE_DELAY);
    }
}
