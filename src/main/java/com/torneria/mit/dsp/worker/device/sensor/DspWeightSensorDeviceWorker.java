/*
 * Polls a weight sensor: each update refreshes protocol and parameters, reads the high-resolution
 * weight and copies it into the DspWeightState held by DspWeightSensorDeviceState. The online flag
 * is refreshed even when a step fails. Capacity is an extra parameter: getParamIds requests it,
 * and initState converts it into the state.
 */
package com.torneria.mit.dsp.worker.device.sensor;

import com.torneria.dsxp.DsxpException;
import com.torneria.dsxp.tree.DsxpDeviceNode;
import com.torneria.dsxp.util.ListUtils;
import com.torneria.dsxp.util.SmallEndianByteUtils;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.constants.DspCommands;
import com.torneria.mit.dsp.protocol.constants.DspDeviceParams;
import com.torneria.mit.dsp.protocol.packet.DataPacket;
import com.torneria.mit.dsp.protocol.packet.content.weight.HighResolutionResult;
import com.torneria.mit.dsp.protocol.packet.factory.DataPacketContentFactory;
import com.torneria.mit.dsp.worker.device.sensor.conf.DspWeightSensorConf;
import com.torneria.mit.dsp.worker.device.sensor.state.DspWeightSensorDeviceState;
import com.torneria.mit.dsp.worker.device.sensor.state.DspWeightState;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 重量传感器设备
 */
public class DspWeightSensorDeviceWorker extends SimpleWeightSensor {

    private static final Logger log = LoggerFactory.getLogger(DspWeightSensorDeviceWorker.class);
    public static final String DEVICE_TYPE = "weight_sensor";

    private final DspWeightSensorDeviceState state = new DspWeightSensorDeviceState();

    public DspWeightSensorDeviceWorker(DsxpDeviceNode node) {
        super(node);
    }

    /**
     * The steps run in order and stop at the first exception, but the finally block still
     * recomputes the online flag, so a failed read can mark the device offline.
     */
    @Override
    public void update() throws MitDspException {
        try {
            updateProtocol();
            updateParams();
            updateWeight();
        } finally {
            updateOnline();
        }
    }

    /**
     * Every field is copied out before result.invalid() is called, so nothing may read the result
     * after that line.
     */
    private void updateWeight() throws MitDspException {
        DspWeightState weightState = state.weightState();
        HighResolutionResult result = readWeight();
        weightState.setReadingCounter(result.getReadingCounter());
        weightState.setHighWeight(result.getHighResolutionWeight());
        weightState.setDisplayWeight(result.getDisplayWeight());
        // A stable reading needs the exact STABLE code; any other code, including an error code,
        // stores false.
        weightState.setStable(result.getStable() == HighResolutionResult.STABLE);
        weightState.setZeroOffset(result.getZeroOffset());
        result.invalid();
    }

    @Override
    public DspWeightSensorDeviceState state() {
        return state;
    }

    /**
     * CAPACITY is present only because getParamIds adds it to the requested ids.
     */
    @Override
    public void initState(Map<Integer, byte[]> params) {
        super.initState(params);
        byte[] capacityBytes = params.get(DspDeviceParams.V3x.CAPACITY);
        float capacity = SmallEndianByteUtils.bytesToFloat(capacityBytes, 0, 4);
        // new BigDecimal(float) keeps the exact binary value, so a capacity of 0.1f is stored as
        // 0.100000001490116119384765625.
        state.setCapacity(new BigDecimal(capacity));
    }

    @Override
    public List<Integer> getParamIds() {
        ArrayList<Integer> paramIds = ListUtils.newArrayList(super.getParamIds());
        // 重量传感器设备多一个容量参数
        paramIds.add(DspDeviceParams.V3x.CAPACITY);
        return paramIds;
    }

    /**
     * 读取重量
     *
     * @return HighResolutionResult
     */
    public HighResolutionResult readWeight() throws MitDspException {
        // The request carries no payload. The reply layout depends on the driver's current
        // protocol version, which the factory uses to pick the parser.
        DataPacket resp = driver().sendPacket(DspCommands.V2x.READ_HIGH_RESOLUTION_WEIGHT, null);
        byte[] data = resp.data();
        HighResolutionResult result = DataPacketContentFactory.createHighResolutionResult(driver().protocolVersion());
        result.parse(data, 0);
        return result;
    }

    @Override
    public void doZero() throws DsxpException {
        // The zero command carries the single payload byte 0x01.
        DataPacket resp = driver().sendPacket(DspCommands.V2x.DO_ZERO, new byte[]{0x01});
        log.info("#{}: Do zero success, res=[{}]",resp.address(), resp.data());
    }

    @Override
    public DspWeightSensorConf getConf() {
        // This worker keeps no configuration object, so callers receive null.
        return null;
    }
}
