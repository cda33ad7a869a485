/*
 * Wraps a DiscreteIoDevice controller as a device worker. The driver, the state and every pin read
 * and write go to that controller. The worker itself owns only the page-count and pulse-delay
 * configuration, which holds prop values only after convertProps. Each update refreshes the
 * protocol, then loads input and output values whenever the controller state's data-ready flag is
 * false, and sets the flag. It always ends by updating the online status, even when an earlier
 * step throws.
 */
package com.torneria.mit.dsp.worker.device.io;

import com.torneria.dsxp.DsxpException;
import com.torneria.dsxp.tree.DsxpDeviceNode;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.driver.DspDriver;
import com.torneria.mit.dsp.worker.device.AbstractDspDeviceWorker;

/**
 * 可以个绑定在扩展IO控制器上的虚拟IO工作器。
 * 
 */
public class DspDiscreteIoDeviceWorker extends AbstractDspDeviceWorker {
    
    public static final String DEVICE_TYPE = "discrete_io";
    
    public static final String DEVICE_TYPE_SIMPLE= "io_board";
     
    private final DspDiscreteIoDeviceConf conf;
    
    /**
     * No state is kept here; state() and update fetch it from this controller on each call.
     */
    private final DiscreteIoDevice ioController;
    
    

    public DspDiscreteIoDeviceWorker(DsxpDeviceNode deviceNode, DiscreteIoDevice ioController) {
        super(deviceNode);
        this.conf = new DspDiscreteIoDeviceConf(deviceNode);
        this.ioController = ioController;
          
        // The driver is also set on the base class here, while driver() below reads it from the
        // controller on every call.
        this.driver(ioController.getDriver());
    }

    @Override
    public void onBuildComplete() throws Exception {
        
    }
 
    @Override
    public void update() throws DsxpException {
        // Read from conf at each call, so they reflect the last resolveProps; before convertProps
        // both are 1.
        final int inputPages = conf.getInputPages();
        final int outputPages = conf.getOutputPages();
        
        DspDiscreteIoDeviceState state = ioController.getState();
        
        try {
            // If this throws, the load is skipped and the flag stays false, so the next update
            // retries; the finally block still runs.
            updateProtocol();
            if (!state.isDataReady()) {
                ioController.updateInputValues(inputPages);
                ioController.updateOutputValues(outputPages);
                // Reached only after both loads return. If either throws, the flag stays false and
                // the next update repeats both.
                state.setDataReady(true);
            }
        } finally {
            updateOnline();
        }
    }

    @Override
    public DspDriver driver() {
        return ioController.getDriver();
    }

    @Override
    public DspDiscreteIoDeviceState state() {
        return ioController.getState();
    }

    public void setOutput(int pinPage, int pinPos, int pinState, int actionMode, int actionDelay, int actionDuration) throws MitDspException {
        ioController.setOutput(pinPage, pinPos, pinState, actionMode, actionDelay, actionDuration);
    }
    
    public void setOutputs(int pinPage, int pinMask, int pinStates, int actionMode, int actionDelay, int actionDuration) throws MitDspException{
        ioController.setOutputs(pinPage, pinMask, pinStates, actionMode, actionDelay, actionDuration);
    }
    
    public int getInputState(int page, int pos){
        return ioController.getInputState(page, pos);
    }
    
    public Integer getOutputState(int pinPage, int pos){
        return ioController.getOutputState(pinPage, pos);
    }
    
    /**
     * The busy decision is made by the controller, given the configured delay in place of a fixed
     * one.
     */
    public boolean isHighPulseBusy(){
        int pulseDelay = conf.getPulseDelay();
        return ioController.isHighPulseBusy(pulseDelay);
    }
    
    /**
     * Without this override, conf keeps its initial values; the base conversion runs first, then
     * this worker's config.
     */
    @Override
    public void convertProps(){
        super.convertProps();
        conf.resolveProps();
    }
}
