/*
 * Runs a V3x weight-tracking sensor. Configuration is loaded from the node in convertProps.
 * onBuildComplete creates a DspWeightTracker that shares this worker's tracker state. Each update
 * refreshes the protocol, refuses non-V3x versions, refreshes parameters, copies the conf's
 * tracker switch into the tracker settings and lets the tracker read features.
 * dumpWeightSensorValues hands out the tracker's weight and collected records.
 */
package com.torneria.mit.dsp.worker.device.sensor;

import com.torneria.dsxp.DsxpException;
import com.torneria.dsxp.tree.DsxpDeviceNode;
import com.torneria.dsxp.util.ByteUtils;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.constants.DspCommands;
import com.torneria.mit.dsp.protocol.packet.DataPacket;
import com.torneria.mit.dsp.protocol.packet.DataPacketVersions;
import com.torneria.mit.dsp.weight.WeightSensorValues;
import com.torneria.mit.dsp.worker.device.sensor.conf.DspWeightSensorConf;
import com.torneria.mit.dsp.worker.device.sensor.state.DspWeightTrackerDeviceState;
import com.torneria.mit.dsp.worker.device.sensor.state.DspWeightTrackerState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 重量特征追踪传感器设备（V3版本）
 */
public class DspWeightTrackerDeviceWorker extends SimpleWeightSensor {

    private static final Logger log = LoggerFactory.getLogger(DspWeightTrackerDeviceWorker.class);
    public static final String DEVICE_TYPE = "weight_tracker";

    /**
     * This stays null until onBuildComplete runs, so update and dumpWeightSensorValues depend on
     * that call having happened first.
     */
    private DspWeightTracker weightTracker;
    private final DspWeightTrackerDeviceState state = new DspWeightTrackerDeviceState();
    private final DspWeightSensorConf conf = new DspWeightSensorConf();

    public DspWeightTrackerDeviceWorker(DsxpDeviceNode node) {
        super(node);
    }

    /**
     * The tracker is built after super.onBuildComplete(), and it receives this worker's driver and
     * tracker state.
     */
    @Override
    public void onBuildComplete() throws Exception {
        super.onBuildComplete();
        //初始化重量追踪器
        weightTracker = new DspWeightTracker(driver(), node(), state.getTrackerState());
    }

    /**
     * checkProtocol follows updateProtocol, so it checks the freshly updated version. A non-V3x
     * version throws before parameters or weight are touched, yet the finally block still
     * refreshes the online flag.
     */
    @Override
    public void update() throws MitDspException {
        try {
            updateProtocol();
            checkProtocol();
            updateParams();
            updateWeight();
        } finally {
            updateOnline();
        }
    }

    private void checkProtocol() throws MitDspException {
        int protocolVersion = driver().protocolVersion();
        if (!DataPacketVersions.isV3x(protocolVersion)) {
            throw new MitDspException("Can not run WeightTracker on protocol:" + ByteUtils.byteHex(protocolVersion));
        }
    }

    /**
     * The conf switch is copied into the settings on every cycle, so a changed conf takes effect
     * on the next update. Any exception from the tracker, including a MitDspException, is wrapped
     * in a new MitDspException.
     */
    private void updateWeight() throws MitDspException {
        DspWeightSensorConf conf = getConf();
        DspWeightTrackerSettings settings = weightTracker.getSettings();
        settings.setTrackEnable(conf.isTrackerEnable());
        try {
            weightTracker.updateTraceFeatures();
        } catch (Exception e) {
            throw new MitDspException(e);
        }
    }

    @Override
    public DspWeightTrackerDeviceState state() {
        return state;
    }

    @Override
    public void doZero() throws DsxpException {
        // The reply data is logged as hex.
        DataPacket resp = driver().sendPacket(DspCommands.V2x.DO_ZERO, new byte[]{0x01});
        log.info("{}:Do zero success, res=[{}]", node(), ByteUtils.byteHex(resp.data()));
    }

    @Override
    public DspWeightSensorConf getConf() {
        return conf;
    }

    /**
     * The conf is loaded from the node after the parent has converted its properties.
     */
    @Override
    public void convertProps() {
        super.convertProps();
        conf.load(node());
    }

    /**
     * Weight comes from the tracker state rather than a DspWeightState, and capacity is always
     * reported as null. Records are moved out and then cleared, so each record reaches only one
     * dump.
     */
    @Override
    public void dumpWeightSensorValues(WeightSensorValues values) {
        boolean online = this.state.isOnline();
        DspWeightTrackerState trackerState = weightTracker.getState();
        values.setOnline(online);
        values.setMeasuredWeight(trackerState.getHighWeight());
        values.setMeasuredWeightConfidence(trackerState.getWeightConfidence());
        values.setMeasuredWeightTime(trackerState.getWeightTime());
        values.getRecords().addAll(trackerState.getRecords());
        values.setSuccess(true);
        values.setCapacity(null);
        trackerState.clearRecords();
    }
}
