/*
 * Drives one light's output pin on each update from the requested state and the input pin. When
 * not active, the output follows the input pin. When active, the output is held on until
 * autoInactiveTime passes, then it is switched off and the active state is cleared. The pin is
 * written only when the computed level differs from the current one.
 */
package com.torneria.mit.dsp.worker.device.io.light;

import com.torneria.dsxp.DsxpException;
import com.torneria.dsxp.tree.DsxpDeviceNode;
import com.torneria.mit.dsp.worker.device.io.AbstractChildIoDevice;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DspLightDeviceWorker extends AbstractChildIoDevice {

    private static final Logger log = LoggerFactory.getLogger(DspLightDeviceWorker.class);

    public static final String DEVICE_TYPE = "io_led";

    private final DspLightDeviceConf conf;

    private final DspLightDeviceState state;

    public DspLightDeviceWorker(DsxpDeviceNode deviceNode) {
        super(deviceNode);
        this.conf = new DspLightDeviceConf(deviceNode);
        this.state = new DspLightDeviceState();
    }

    @Override
    public void onBuildComplete() throws Exception {
        super.onBuildComplete();
    }

    @Override
    public void update() throws DsxpException {
        int outputPin = conf.getOutputPin();
        int inputPin = conf.getInputPin();
        // The page comes from the parent config and is shared by the input and output pins.
        int page = conf.getPinPage();

        boolean outputActive = this.isOutputActive(page, outputPin);
        boolean inputActive = this.isInputActive(page, inputPin);

        boolean nextOutputActive = outputActive;

        boolean active = state.isActive();
        if (!active) {
            // Since both are booleans, flipping the output here makes it equal the input, so an
            // inactive light mirrors its input pin.
            if (inputActive != outputActive) {
                nextOutputActive = !outputActive;
            }
        } else {
            long now = System.currentTimeMillis();
            long autoInactiveTime = state.getAutoInactiveTime();
            // A value of -1 or 0 never expires. With 1500 the light stays on at now=1500 and turns
            // off at 1501, because the comparison is strict.
            if (autoInactiveTime > 0 && now > autoInactiveTime) {
                nextOutputActive = false;
                // active(false, 0) clears the flag and resets the timeout to -1, so the next
                // update goes back to following the input.
                state.active(false, 0);
            } else {
                nextOutputActive = true;
            }
        }

        // Skips the write when nothing changes, so a steady light causes no output traffic.
        if (nextOutputActive != outputActive) {
            log.debug("{}:active={} inputActive={}, outputActive={}, next outputPin={}", node(), active, inputActive, outputActive,
                nextOutputActive);
            this.setOutputState(page, outputPin, nextOutputActive);
        }
    }

    @Override
    public DspLightDeviceState state() {
        return this.state;
    }

    @Override
    public DspLightDeviceConf getConf() {
        return conf;
    }

    public String getTag() {
        return this.conf.getTag();
    }

}
