/*
 * On each update, makes the three lamp output pins match the flags in the state. Each pin is
 * checked, and only the ones that differ are written. A write that throws is logged, and the
 * remaining pins are still handled.
 */
package com.torneria.mit.dsp.worker.device.io.light;

import com.torneria.dsxp.DsxpException;
import com.torneria.dsxp.tree.DsxpDeviceNode;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.worker.device.io.AbstractChildIoDevice;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 扩展IO板上绑定的红、黄、蓝三色灯
 *
 * 
 */
public class DspTriColourLightDeviceWorker extends AbstractChildIoDevice {

    public static final String DEVICE_TYPE = "tri_light";

    private static final Logger log = LoggerFactory.getLogger(DspTriColourLightDeviceWorker.class);

    private final DspTriColourLightDeviceConf conf;

    private final DspTriColourLightDeviceState state;

    public DspTriColourLightDeviceWorker(DsxpDeviceNode deviceNode) {
        super(deviceNode);
        this.conf = new DspTriColourLightDeviceConf(deviceNode);
        this.state = new DspTriColourLightDeviceState();
    }

    @Override
    public void update() throws DsxpException {
        int page = conf.getPinPage();
        int redOutPin = conf.getRedOutPin();
        int yellowOutPin = conf.getYellowOutPin();
        int blueOutPin = conf.getBlueOutPin();

        // Red, yellow, then blue; each pin is handled on its own, so one failure does not skip the
        // rest.
        this.setIfNotMatch(page, redOutPin, state.isRedOn());
        this.setIfNotMatch(page, yellowOutPin, state.isYellowOn());
        this.setIfNotMatch(page, blueOutPin, state.isBlueOn());
    }

    private void setIfNotMatch(int page, int pin, boolean active) throws MitDspException {
        boolean pinActive = this.isOutputActive(page, pin);
        // A matching pin is left alone, so steady flags cause no writes.
        if (pinActive == active){
            return;
        }
        try {
            this.setOutputState(page, pin, active);
        } catch (Exception e) {
            log.error("{}:Error on set pin {}/{} to {}", node(), page, pin, active, e);
        }
    }

    @Override
    public DspTriColourLightDeviceState state() {
        return this.state;
    }

    @Override
    public DspTriColourLightDeviceConf getConf() {
        return conf;
    }

}
