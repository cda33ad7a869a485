/*
 * Reads weight and trace features from a V3x tracking sensor through a DspDriver into a shared
 * DspWeightTrackerState. updateTraceFeatures sends repeated tracking requests. Each reply updates
 * the current weight and, when tracking is on, appends trace features, and the loop continues
 * while the device reports more points to fetch. The settings object, created here and handed out
 * by getSettings, supplies the tracking switch. The owning worker sets it before each update.
 */
package com.torneria.mit.dsp.worker.device.sensor;

import com.torneria.dsxp.tree.DsxpDeviceNode;
import com.torneria.dsxp.util.ByteUtils;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.constants.DspCommands;
import com.torneria.mit.dsp.protocol.constants.DspDeviceParams;
import com.torneria.mit.dsp.protocol.constants.MitDspConstants;
import com.torneria.mit.dsp.protocol.driver.DspDriver;
import com.torneria.mit.dsp.protocol.packet.DataPacket;
import com.torneria.mit.dsp.protocol.packet.content.tracking.ReadWeightFeaturesParam;
import com.torneria.mit.dsp.protocol.packet.content.tracking.ReadWeightFeaturesResult;
import com.torneria.mit.dsp.protocol.packet.content.weight.HighResolutionResult;
import com.torneria.mit.dsp.protocol.packet.factory.DataPacketContentFactory;
import com.torneria.mit.dsp.util.WeightTrackerUtils;
import com.torneria.mit.dsp.worker.device.sensor.state.DspWeightTraceFeature;
import com.torneria.mit.dsp.worker.device.sensor.state.DspWeightTrackerState;

import java.math.BigDecimal;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DspWeightTracker {

    private static final Logger log = LoggerFactory.getLogger(DspWeightTracker.class);

    /**
     * This is the per-request limit sent as the max retrieve count in every tracking request.
     */
    public static final int MAX_RETRIEVE_COUNT = 10;

    private final DspDriver driver;
    private final DspWeightTrackerState state;
    private final DsxpDeviceNode node;
    private final DspWeightTrackerSettings settings = new DspWeightTrackerSettings();
    /**
     * This class never reads this flag; only callers set and query it.
     */
    private boolean settingsSynced = false;

    public DspWeightTracker(DspDriver driver, DsxpDeviceNode deviceNode, DspWeightTrackerState state) {
        this.driver = driver;
        this.state = state;
        this.node = deviceNode;
    }

    public DspWeightTrackerState getState() {
        return state;
    }

    /**
     * 更新重量特征
     */
    public void updateTraceFeatures() throws MitDspException {
        // The switch is read once, before the loop. With tracking off, exactly one request is sent
        // whatever the reply reports. With it on and replies reporting 12 and then 0, two requests
        // are sent.
        boolean trackEnable = settings.isTrackEnable();
        int featuresNeedToRead;
        do {
            featuresNeedToRead = readWeightFeatures();
            log.trace("[{}] read weight feature success, pointsNeedToRead=[{}]",
                    driver.address(), featuresNeedToRead);
        } while (featuresNeedToRead > 0 && trackEnable);
    }

    private void updateOnline() {
        boolean online = driver.getPacketCounter().isOnline(MitDspConstants.DEVICE_OFFLINE_CONTINUE_ERRORS);
        state.setOnline(online);
    }

    /**
     * The same protocol version is used to build the request and to parse its reply.
     * removeFeatureNoMin carries the last feature number held in state, and refTime carries the
     * local clock.
     */
    private int readWeightFeatures() throws MitDspException {
        int protocolVersion = driver.protocolVersion();
        long now = System.currentTimeMillis();
        ReadWeightFeaturesParam param = DataPacketContentFactory.createReadWeightFeaturesParam(protocolVersion);
        param.setMaxRetrieveCount(MAX_RETRIEVE_COUNT);
        param.setRemoveFeatureNoMin(state.getLastFeatureNo());
        param.setRefTime(now);
        param.setOperationId(ReadWeightFeaturesParam.READ_WEIGHT_FEATURES);
        DataPacket resp = driver.sendPacket(DspCommands.V3x.BOLT_TACKING, param.dump());
        // The request is invalidated only after dump() has produced its bytes.
        param.invalid();

        ReadWeightFeaturesResult result = DataPacketContentFactory.createReadWeightFeaturesResult(protocolVersion);
        result.parse(resp.data(), 0);

        // State is saved, and the point count taken, before result.invalid(), because the result
        // must not be read afterwards.
        saveState(result);

        int pointsNeedToRead = result.getPointsNeedToRead();
        result.invalid();
        return pointsNeedToRead;
    }

    /**
     * weightTime is the local clock at save time, not a time reported by the device.
     */
    private void saveState(ReadWeightFeaturesResult result) {
        state.setReadingCounter(result.getReadingCounter());
        state.setHighWeight(result.getHighResolutionWeight());
        state.setDisplayWeight(result.getDisplayWeight());
        state.setZeroOffset(result.getZeroOffset());
        state.setWeightTime(System.currentTimeMillis());

        byte stable = result.getStable();
        // An ERROR reply is only logged; its weight fields are still stored and stable becomes
        // false.
        if(stable == HighResolutionResult.ERROR){
            log.error("Read weight features error!");
        }
        state.setStable(stable == HighResolutionResult.STABLE);

        boolean trackEnable = settings.isTrackEnable();
        // Points are turned into features only while tracking is on. weightConfidence ends up as
        // the confidence of the last point, and a reply with no points leaves it unchanged.
        if (trackEnable) {
            List<ReadWeightFeaturesResult.Point> points = result.getPoints();
            for (ReadWeightFeaturesResult.Point point : points) {
                DspWeightTraceFeature traceFeature = new DspWeightTraceFeature();
                traceFeature.setFeatureNo(point.pointNo);
                traceFeature.setElapsedTime(point.elapsedTime);
                traceFeature.setTimestamp(point.absoluteTime);
                traceFeature.setTraceType(point.traceType);
                traceFeature.setFirstState(point.firstState);
                traceFeature.setConfidence(point.confidence);
                traceFeature.setSecondState(point.secondState);
                traceFeature.setHighGross(point.highGross);

                state.setWeightConfidence(point.confidence);
                state.addFeature(traceFeature);
                log.debug("{}: TraceFeature: {}({}):{}", node, point.pointNo, ByteUtils.byteHex(point.traceType), point.highGross);
            }
        }
    }

    public DspWeightTrackerSettings getSettings() {
        return settings;
    }

    public boolean isSettingsSynced() {
        return settingsSynced;
    }

    public void setSettingsSynced(boolean settingsSynced) {
        this.settingsSynced = settingsSynced;
    }

    /**
     * The APW value is written through the tracker's own driver to SENSOR_CNT_APW of this node.
     */
    public void writeApw(BigDecimal apw) throws MitDspException {
        WeightTrackerUtils.writeApw(driver, node.identifier(), DspDeviceParams.V3x.SENSOR_CNT_APW, apw);
    }

}
