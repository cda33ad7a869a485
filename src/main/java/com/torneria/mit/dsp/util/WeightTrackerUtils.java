/*
 * Helpers for weight trackers. writeApw sends an APW value as a device parameter through a
 * DspDriver and reports every failure by throwing MitDspException. isHostedSensor tells whether a
 * device node is a weight sensor or tracker that sits under a host_esl device.
 */
package com.torneria.mit.dsp.util;

import com.torneria.dsxp.tree.DsxpDeviceNode;
import com.torneria.dsxp.util.StringUtils;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.constants.DspOperationResCode;
import com.torneria.mit.dsp.protocol.driver.DspDriver;
import com.torneria.mit.dsp.protocol.packet.DataPacketVersions;
import com.torneria.mit.dsp.protocol.packet.content.type.DspDecimal;

import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeightTrackerUtils {
    private static final Logger log = LoggerFactory.getLogger(WeightTrackerUtils.class);

    public static void writeApw(DspDriver driver, String tag, int paramId, BigDecimal apw) throws MitDspException {
        log.info("{}: Write APW:{}", tag, apw);
        if (apw == null) {
            apw = BigDecimal.ZERO;
        }
        // The protocol check comes before the write, so a driver whose version is not V3x never
        // receives the parameter and the caller gets an exception instead.
        int protocolVersion = driver.protocolVersion();
        if (!DataPacketVersions.isV3x(protocolVersion)) {
            throw new MitDspException(tag + ": skip to write tracker params, protocolVersion=" + protocolVersion);
        }
        Integer resCode = driver.writeDeviceParam(paramId, DspDecimal.valueOf(apw));
        if (!DspOperationResCode.isSuccess(resCode)) {
            throw new MitDspException(tag + ":Error on write APW[" + apw + "],res=" + resCode);
        }

    }

    public static boolean isHostedSensor(DsxpDeviceNode deviceNode) {
        if (deviceNode == null) {
            return false;
        }
        String sensorType = deviceNode.getDeviceDef().getDeviceType();
        // Both the node's own type and its parent device's type must match, and a node with no
        // parent device is never hosted.
        if (!StringUtils.in(sensorType, true, new String[]{"weight_sensor", "weight_tracker"})) {
            return false;
        }
        DsxpDeviceNode parentDeviceNode = deviceNode.getParentDeviceNode();
        if (parentDeviceNode == null) {
            return false;
        }
        String eslType = parentDeviceNode.getDeviceDef().getDeviceType();
        return StringUtils.in(eslType, true, new String[]{"host_esl"});
    }
}
