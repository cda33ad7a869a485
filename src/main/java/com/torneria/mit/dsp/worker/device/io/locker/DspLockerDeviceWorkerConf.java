/*
 * Resolves a locker's single input pin and output pin from the device id, plus the pulse duration
 * and output delay from the definition props, on top of the shared child IO settings. The setters
 * let values be changed after resolution.
 */
package com.torneria.mit.dsp.worker.device.io.locker;

import com.torneria.dsxp.define.DsxpDeviceDefinition;
import com.torneria.dsxp.define.DsxpNodeDefinitionProps;
import com.torneria.dsxp.tree.DsxpDeviceNode;
import com.torneria.dsxp.util.DeviceDefinitionUtils;
import com.torneria.dsxp.util.ExceptionUtils;
import com.torneria.mit.dsp.util.IOPinConfUtils;
import com.torneria.mit.dsp.worker.device.io.ChildIoDeviceConf;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DspLockerDeviceWorkerConf extends ChildIoDeviceConf {
    public static final int DEFAULT_PULSE_DURATION = 500;
    private static final Logger log = LoggerFactory.getLogger(DspLockerDeviceWorkerConf.class);
    private final DsxpDeviceNode node;
    //默认0
    private int inputPin = 0;
    private int outputPin = 0;
    /**
     * Stays 500 unless io_pulse_duration is set; the pulse lockers also seed that prop before the
     * build step.
     */
    private int pulseDuration = DEFAULT_PULSE_DURATION;
    private int outputDelay = 0;


    public DspLockerDeviceWorkerConf(final DsxpDeviceNode node) {
        super(node);
        this.node = node;
    }

    @Override
    public void resolveProps() {
        super.resolveProps();
        final DsxpDeviceDefinition def = node.getDeviceDef();
        final DsxpNodeDefinitionProps props = def.props();

        try {
            // On a parse failure both pins keep their previous values, 0 at first, and only the
            // exception message is logged, without the stack trace.
            final IOPinConfUtils.PinConf pinConf = IOPinConfUtils.parsePinConf(def.getDeviceId());
            inputPin = pinConf.getInputPin(0, 0);
            outputPin = pinConf.getOutputPin(0, 0);
        } catch (Exception e) {
            log.error("Can not resolve deviceId [{}] for locker:{},error={}",
                    def.getDeviceId(), def, ExceptionUtils.getMessage(e));
        }

        // Read after the pin parse and whatever its result, so a bad device id does not stop these
        // props from resolving; with no io_output_delay prop the delay is 0.
        pulseDuration = DeviceDefinitionUtils.getInt(props, "io_pulse_duration", DEFAULT_PULSE_DURATION);
        outputDelay = DeviceDefinitionUtils.getInt(props, "io_output_delay", 0);
    }


    public int getInputPin() {
        return inputPin;
    }

    public void setInputPin(final int inputPin) {
        this.inputPin = inputPin;
    }

    public int getOutputPin() {
        return outputPin;
    }

    public void setOutputPin(final int outputPin) {
        this.outputPin = outputPin;
    }

    public int getPulseDuration() {
        return pulseDuration;
    }

    public void setPulseDuration(final int pulseDuration) {
        this.pulseDuration = pulseDuration;
    }

    public int getOutputDelay() {
        return outputDelay;
    }

    public void setOutputDelay(final int outputDelay) {
        this.outputDelay = outputDelay;
    }
}
