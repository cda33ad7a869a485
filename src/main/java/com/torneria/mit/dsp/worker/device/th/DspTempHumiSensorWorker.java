/*
 * Device worker for the "th_sensor" type. On each update it reads value page 0 from the sensor,
 * stores the first value as the temperature and classifies it in the DspTempHumiSensorState that
 * state() returns.
 */
package com.torneria.mit.dsp.worker.device.th;

import com.torneria.dsxp.DsxpException;
import com.torneria.dsxp.tree.DsxpDeviceNode;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.worker.device.x.DspXSensorDevice;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 温湿度传感器设备
 */
public class DspTempHumiSensorWorker extends DspXSensorDevice {
    public static final String DEVICE_TYPE = "th_sensor";
    private static final Logger log = LoggerFactory.getLogger(DspTempHumiSensorWorker.class);


    private final DspTempHumiSensorState sensorState;


    public DspTempHumiSensorWorker(DsxpDeviceNode node) {
        super(node);

        sensorState = new DspTempHumiSensorState();
    }


    /**
     * The protocol and parameters are refreshed before the read. If any of the three steps throws
     * DsxpException, the exception is logged and both state codes become 5. updateOnline runs in
     * finally whether the read succeeded or not.
     */
    @Override
    public void update() throws DsxpException {
        try {
            updateProtocol();
            updateParams();

            refreshTemp();
        } catch (DsxpException e) {
            log.error("refreshTemp occur exception", e);
            sensorState.setInvalidState();
        } finally {
            updateOnline();
        }
    }

    /**
     * Only values[0] is stored; any further values in the page are ignored.
     */
    private void refreshTemp() throws MitDspException {
        double[] values = readXSensorValuePage((byte) 0x00);
        assert values != null && values.length >= 4;
        if (values.length == 0) {
            throw new MitDspException("Empty value page");
        }

        sensorState.setTempValue(values[0]);
        sensorState.setTempState();
        sensorState.setHumiState();
    }


    @Override
    public DspTempHumiSensorState state() {
        return sensorState;
    }
}
