/*
 * Runs a one-shot device scan: each update first switches the driver to protocol V21, then reads
 * the serial number and device type into a DspScanDeviceState that state() returns. A successful
 * serial read marks the device detected. A failed type read is only logged, and any failure of the
 * serial read marks it undetected.
 */
package com.torneria.mit.dsp.worker.device.scan;

import com.torneria.dsxp.DsxpException;
import com.torneria.dsxp.tree.DsxpDeviceNode;
import com.torneria.dsxp.util.ExceptionUtils;
import com.torneria.mit.dsp.protocol.packet.DataPacketVersions;
import com.torneria.mit.dsp.worker.device.x.DspXSensorDevice;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DspScanDeviceWorker extends DspXSensorDevice {

    private static final Logger log = LoggerFactory.getLogger(DspScanDeviceWorker.class);
    public static final String DEVICE_TYPE = "scan";

    private final DspScanDeviceState deviceState = new DspScanDeviceState();


    public DspScanDeviceWorker(DsxpDeviceNode node) {
        super(node);
    }

    /**
     * The protocol is lowered before reading, so both reads below go out as V21 packets.
     */
    @Override
    public void update() throws DsxpException {
        // 扫描前先降低协议版本
        protocolVersionDegradation();
        tryGetDeviceInfo();
    }


    /**
     * 获取设备信息
     */
    private void tryGetDeviceInfo() {
        try {
            //获取设备序列号
            String sn = readDeviceSn();
            deviceState.setDeviceSn(sn);
            deviceState.setDetected(true);
            // Type reading has its own catch, so a device whose serial was read stays detected
            // even if its type cannot be read.
            try {
                deviceState.setDeviceType(readDeviceType());
            } catch (Exception e) {
                log.error("{}:Can not read device type,error={}", node(), ExceptionUtils.getMessage(e));
            }
            log.info("{}:SCAN Success,sn={},type={}", node(), sn, deviceState.getDeviceType());
        } catch (Exception e) {
            // The serial number from an earlier successful scan is left in the state here; only
            // the detected flag changes.
            deviceState.setDetected(false);
            log.error("{}: SCAN FAILED:{}", node(), ExceptionUtils.getMessage(e));
        }
    }

    private void protocolVersionDegradation() {
        driver().protocolVersion(DataPacketVersions.V21);
    }

    @Override
    public DspScanDeviceState state() {
        return deviceState;
    }
}
