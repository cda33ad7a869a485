/*
 * Drives a hosted ESL device over the V3x protocol. Each update cycle refreshes the protocol
 * version and params, writes the sensor cluster configuration once per online session, and reads
 * the state and key flags. It then advances the weight tracker and writes only the display and
 * safety-stock params whose value differs from a per-device cache. The cache holds only values
 * whose write succeeded and is cleared on device init, so everything is rewritten after a re-init.
 * Child sensor workers collected at build time decide the cluster mode and address range. The
 * class also serves as a forward channel for child devices, forcing host mode to none, and as a
 * weight sensor exposing tracker results.
 */
package com.torneria.mit.dsp.worker.device.esl;

import com.torneria.dsxp.DsxpException;
import com.torneria.dsxp.define.DsxpDeviceDefinition;
import com.torneria.dsxp.driver.DsxpDeviceWorker;
import com.torneria.dsxp.tree.DsxpDeviceNode;
import com.torneria.dsxp.util.ByteUtils;
import com.torneria.dsxp.util.DeviceIdUtils;
import com.torneria.dsxp.util.ExceptionUtils;
import com.torneria.dsxp.util.ListUtils;
import com.torneria.dsxp.util.MapUtils;
import com.torneria.dsxp.util.SmallEndianByteUtils;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.constants.DspCommands;
import com.torneria.mit.dsp.protocol.constants.DspDeviceParams;
import com.torneria.mit.dsp.protocol.constants.DspOperationResCode;
import com.torneria.mit.dsp.protocol.constants.HostModeCodes;
import com.torneria.mit.dsp.protocol.constants.PickupModeInitParams;
import com.torneria.mit.dsp.protocol.constants.SensorClusterModes;
import com.torneria.mit.dsp.protocol.driver.ForwardDspDriver;
import com.torneria.mit.dsp.protocol.packet.DataPacket;
import com.torneria.mit.dsp.protocol.packet.DataPacketVersions;
import com.torneria.mit.dsp.protocol.packet.content.esl.FastPickupEslLightingCtlParam;
import com.torneria.mit.dsp.protocol.packet.content.esl.FastPickupEslOperationParam;
import com.torneria.mit.dsp.protocol.packet.content.esl.FastPickupEslOperationResult;
import com.torneria.mit.dsp.protocol.packet.content.param.DspParamItem;
import com.torneria.mit.dsp.protocol.packet.content.type.DspBits;
import com.torneria.mit.dsp.protocol.packet.content.type.DspDataType;
import com.torneria.mit.dsp.protocol.packet.content.type.DspDecimal;
import com.torneria.mit.dsp.protocol.packet.content.type.DspInt;
import com.torneria.mit.dsp.protocol.packet.content.type.DspText;
import com.torneria.mit.dsp.protocol.packet.factory.DataPacketContentFactory;
import com.torneria.mit.dsp.util.DriverProtocolRecognizer;
import com.torneria.mit.dsp.util.WeightTrackerUtils;
import com.torneria.mit.dsp.weight.WeightSensor;
import com.torneria.mit.dsp.weight.WeightSensorValues;
import com.torneria.mit.dsp.worker.device.esl.state.HostESLState;
import com.torneria.mit.dsp.worker.device.esl.state.HostEslChildrenDeviceConf;
import com.torneria.mit.dsp.worker.device.esl.state.HostEslDisplayInfo;
import com.torneria.mit.dsp.worker.device.esl.state.HostEslKeyFlags;
import com.torneria.mit.dsp.worker.device.esl.state.HostEslStateFlags;
import com.torneria.mit.dsp.worker.device.esl.theme.ESLColor;
import com.torneria.mit.dsp.worker.device.esl.theme.ESLTheme;
import com.torneria.mit.dsp.worker.device.forward.DataForwardDevice;
import com.torneria.mit.dsp.worker.device.sensor.DspWeightTracker;
import com.torneria.mit.dsp.worker.device.sensor.DspWeightTrackerSettings;
import com.torneria.mit.dsp.worker.device.sensor.SimpleWeightSensor;
import com.torneria.mit.dsp.worker.device.sensor.state.DspWeightTrackerState;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Host ESL
 */
public class DspHostEslDeviceWorker extends EslDevice implements DataForwardDevice, WeightSensor {

    public static final String DEVICE_TYPE = "host_esl";
    private static final Logger log = LoggerFactory.getLogger(DspHostEslDeviceWorker.class);
    /**
     * Shared device state (display info, flags, host mode, children conf, tracker state), read and
     * written by the update steps and the public write methods.
     */
    private final HostESLState state = new HostESLState();
    /**
     * Last successfully written value per param id. setParamIfChanged compares against it, so a
     * param is resent until a write of that exact value succeeds. Entries are added only by
     * markParamsUpdated and updateImage, and the map is emptied in onDeviceInit.
     */
    private final Map<Integer, DspDataType> paramCache = MapUtils.newHashMap();
    /**
     * Filled once by saveWorkers during onBuildComplete and read by initChildrenDeviceConf.
     */
    private final List<DsxpDeviceWorker> childWorkers = ListUtils.newArrayList();
    /**
     * Makes initForward run its setup only once; onDeviceInit resets it so setup repeats after a
     * re-init.
     */
    private boolean dataForwardReady = false;
    /**
     * Created in onBuildComplete, so update and dumpWeightSensorValues depend on the build having
     * completed.
     */
    private DspWeightTracker weightTracker;

    public DspHostEslDeviceWorker(DsxpDeviceNode node) {
        super(node);
    }

    @Override
    public void onBuildComplete() throws Exception {
        super.onBuildComplete();
        // The tracker is given the tracker state held inside state, so its results are visible
        // through state() as well as getState().
        weightTracker = new DspWeightTracker(driver(), node(), state.getTrackerState());
        saveWorkers();
        // Must follow saveWorkers, because it classifies the workers that saveWorkers collected.
        initChildrenDeviceConf();
    }

    /**
     * 保存所有子设备
     */
    private void saveWorkers() {
        Map<DsxpDeviceDefinition, DsxpDeviceNode> childrenDeviceNodes = node().getChildrenDeviceNodes();
        Collection<DsxpDeviceNode> children = childrenDeviceNodes.values();
        for (DsxpDeviceNode child : children) {
            DsxpDeviceWorker worker = child.getDeviceWorker();
            saveWorker(worker);
        }
    }

    /**
     * 根据传感器映射关系生成tracker conf
     */
    private void initChildrenDeviceConf() {
        List<SimpleWeightSensor> sensors = ListUtils.newArrayList();
        for (DsxpDeviceWorker worker : childWorkers) {
            if (worker instanceof SimpleWeightSensor) {
                sensors.add((SimpleWeightSensor) worker);
            }
        }
        HostEslChildrenDeviceConf childrenDeviceConf = state.getChildrenDeviceConf();
        // 只有一个地址为0的传感器，模式为单设备
        if (sensors.size() == 1) {
            SimpleWeightSensor sensor = sensors.get(0);
            String deviceId = sensor.node().getDeviceDef().getDeviceId();
            // -1 is the default passed for the tail id. A lone sensor whose tail is anything but 0
            // falls through to continuous mode, with its tail as begin address and a count of 1.
            int address = DeviceIdUtils.getTailIdAsInt(deviceId, -1);
            if (address == 0) {
                childrenDeviceConf.setSensorClusterMode(SensorClusterModes.SINGLE);
                childrenDeviceConf.setTrackerCount(1);
                childrenDeviceConf.setTrackerBeginAddr(0);
                return;
            }
        }
        if (!sensors.isEmpty()) {
            // Sorting makes the lowest address (device-id tail, as above: a forwarded sensor has no
            // driver yet) the begin address. For example, sensors at 3, 1 and 2 give begin 1 and count 3.
            sensors.sort(Comparator.comparingInt(d -> DeviceIdUtils.getTailIdAsInt(d.node().getDeviceDef().getDeviceId(), -1)));
            SimpleWeightSensor firstSensor = sensors.get(0);
            int beginAddr = DeviceIdUtils.getTailIdAsInt(firstSensor.node().getDeviceDef().getDeviceId(), -1);
            childrenDeviceConf.setTrackerBeginAddr(beginAddr);
            // The count is the number of sensors, not the span of their addresses: sensors at 1
            // and 4 give begin 1 and count 2.
            childrenDeviceConf.setTrackerCount(sensors.size());
            childrenDeviceConf.setSensorClusterMode(SensorClusterModes.MULTI_CONTINUOUS);
        } else {
            // With no sensors the children conf is left unchanged.
            log.error("{}: Can not resolve sensors!", node());
        }
    }

    private void saveWorker(DsxpDeviceWorker worker) {
        childWorkers.add(worker);
    }

    @Override
    public void update() throws MitDspException {
        // The order matters: checkProtocol throws on a non-V3x device before any V3x param is read
        // or written. Any exception skips the remaining steps for this cycle.
        try {
            /* update protocol: obtain protocol version */
            updateProtocol();
            checkProtocol();
            /* update params */
            updateParams();
            /* config sensor cluster mode */
            applySensorClusterMode();
            /* update state flags and key flags */
            updateFlags();
            /* read tracker */
            updateTracker();
            /* update display: write message data */
            updateDisplay();
            /* update safety stock data: inventory max, inventory min */
            updateSafetyStock();
        } finally {
            // Runs even when a step throws, so going offline still clears the applied flag of the
            // cluster config.
            updateOnline();
        }
    }

    /**
     * 读取称重传感器数据，更新追踪模块的状态
     */
    private void updateTracker() throws MitDspException {
        EslDeviceConf conf = getConf();
        DspWeightTrackerSettings settings = weightTracker.getSettings();
        // Copied from the conf on every cycle, so a change to tracker enablement takes effect on
        // the next update.
        settings.setTrackEnable(conf.isTrackerEnable());
        try {
            weightTracker.updateTraceFeatures();
        } catch (Exception e) {
            throw new MitDspException(e);
        }
    }

    @Override
    public void updateOnline() {
        super.updateOnline();
        if (!state.isOnline()) {
            // Forces applySensorClusterMode to resend the cluster config once the device is back
            // online.
            state.getChildrenDeviceConf().setApplied(false);
        }
    }

    /**
     * 配置传感器簇工作模式
     */
    private void applySensorClusterMode() throws MitDspException {
        HostEslChildrenDeviceConf conf = state.getChildrenDeviceConf();
        // The config is sent once per online session; the flag is cleared in updateOnline when the
        // device goes offline.
        if (conf.isApplied()) {
            return;
        }
        // Devices below sub-protocol 1 are skipped without setting applied, so this check repeats
        // on every cycle.
        if (driver().subProtocolVersion() < 1) {
            log.debug("{}:skip sensor cluster mode init!subProtocolVersion={}", node(), driver().subProtocolVersion());
            return;
        }
        Map<Integer, DspDataType> params = MapUtils.newHashMap();
        // cluster mode, tracker begin address, tracker count
        params.put(DspDeviceParams.V3x.SENSOR_CLUSTER_MODE, conf.getSensorClusterMode());
        params.put(DspDeviceParams.V3x.SENSOR_ADDRESS_START, DspInt.valueOf(conf.getTrackerBeginAddr()));
        params.put(DspDeviceParams.V3x.SENSOR_COUNT, DspInt.valueOf(conf.getTrackerCount()));
        driver().writeDeviceParams(params);
        // Set once writeDeviceParams returns without throwing; the per-param result codes are not
        // inspected here.
        conf.setApplied(true);
    }

    @Override
    public List<Integer> getParamIds() {
        // Adds host mode to the inherited ids so that initState receives its bytes.
        ArrayList<Integer> params = ListUtils.newArrayList(super.getParamIds());
        // host mode
        params.add(Integer.valueOf(DspDeviceParams.V3x.HOST_MODE));
        return params;
    }

    @Override
    public void initState(Map<Integer, byte[]> params) {
        super.initState(params);
        byte[] hostModeBytes = params.get(DspDeviceParams.V3x.HOST_MODE);
        // Decodes the host mode value as little-endian bytes, relying on HOST_MODE being present
        // because getParamIds requested it.
        int hostMode = SmallEndianByteUtils.bytesToInt(hostModeBytes);
        state.setHostMode(hostMode);
    }

    /**
     * 像素屏写入数据
     */
    public void updateDisplay() throws MitDspException {
        HostEslDisplayInfo displayInfo = state.displayInfo();
        Map<Integer, DspDataType> params = MapUtils.newHashMap();
        // Each field is added to the batch only when its themed text differs from the cached
        // value.
        setTextIfChanged(DspDeviceParams.V3x.BIN_NO, displayInfo.binNo, params);
        setTextIfChanged(DspDeviceParams.V3x.SKU_NO, displayInfo.skuNo, params);
        setTextIfChanged(DspDeviceParams.V3x.SKU_NAME, displayInfo.skuName, params);
        /* 托管状态下，不需要显示在库数量数据 */
        if (Objects.equals(state.getHostMode(), HostModeCodes.NONE)) {
            setTextIfChanged(DspDeviceParams.V3x.NET, displayInfo.weight, params);
            setTextIfChanged(DspDeviceParams.V3x.RT_COUNT, displayInfo.weightCount, params);
        }
        if (!params.isEmpty()) {
            Map<Integer, Integer> resCodeTable = driver().writeDeviceParams(params);
            // Only ids that succeeded are cached; failed ones still differ from the cache and are
            // retried on the next cycle.
            markParamsUpdated(params, resCodeTable);
        }
        updateImage();
    }

    private void updateImage() throws MitDspException {
        EslDeviceConf conf = getConf();
        if (!conf.isImageEnable()) {
            return;
        }
        HostEslDisplayInfo displayInfo = state.displayInfo();
        if (!displayInfo.imageSupport) {
            return;
        }
        DspDataType cached = paramCache.get(DspDeviceParams.V3x.IMAGE);
        // Also returns when both the image and the cached entry are null.
        if (Objects.equals(cached, displayInfo.image)) {
            return;
        }
        log.debug("{}:Write image:{}", node(), displayInfo.image);
        Integer res = driver().writeDeviceParam(DspDeviceParams.V3x.IMAGE, displayInfo.image);
        // result code 1: unsupported
        if (Objects.equals(res, DspOperationResCode.ERR_INDEX)) {
            // Once cleared, later calls return at the imageSupport check above and stop retrying.
            displayInfo.imageSupport = false;
            log.warn("{}:Image not supported!", node());
        }
        if (DspOperationResCode.isSuccess(res)) {
            log.debug("{}:Write images success!", node());
            // Any other failure leaves the cache untouched, so the write is attempted again next
            // cycle.
            paramCache.put(DspDeviceParams.V3x.IMAGE, displayInfo.image);
        }
    }

    /**
     * 安全库存数据：最大库存、最小库存
     */
    private void updateSafetyStock() {
        // Same sub-protocol gate as applySensorClusterMode.
        if (driver().subProtocolVersion() < 1) {
            log.trace("{}: Skip Safety stock write!", node());
            return;
        }
        Map<Integer, DspDataType> params = MapUtils.newHashMap();
        // A null inventory value is dropped by setParamIfChanged and never sent.
        setParamIfChanged(DspDeviceParams.V3x.REALTIME_COUNT_MAX, state.getInventoryMax(), params);
        setParamIfChanged(DspDeviceParams.V3x.REALTIME_COUNT_MIN, state.getInventoryMin(), params);
        if (params.isEmpty()) {
            return;
        }
        // Failures are logged rather than thrown, so a device without safety-stock support does
        // not break update().
        try {
            Map<Integer, Integer> resCodeTable = driver().writeDeviceParams(params);
            Integer countMaxRes = resCodeTable.get(DspDeviceParams.V3x.REALTIME_COUNT_MAX);
            Integer countMinRes = resCodeTable.get(DspDeviceParams.V3x.REALTIME_COUNT_MIN);
            if (Objects.equals(countMaxRes, DspOperationResCode.ERR_INDEX) || Objects.equals(countMinRes, DspOperationResCode.ERR_INDEX)) {
                log.warn("{}:safety inventory unsupported, write min res={},write max res={}", node(), countMinRes, countMaxRes);
            }
            markParamsUpdated(params, resCodeTable);
        } catch (Exception e) {
            log.error("Error on update safety inventory:{}", ExceptionUtils.getMessage(e));
        }

    }

    /**
     * Copies into the cache each value whose result code counts as success; the others are logged
     * and left out, so they are sent again later.
     */
    private void markParamsUpdated(Map<Integer, DspDataType> params, Map<Integer, Integer> resCodeTable) {
        for (int paramId : params.keySet()) {
            Integer resCode = resCodeTable.get(paramId);
            if (!DspOperationResCode.isSuccess(resCode)) {
                log.warn("Error on write param[{}]:{}", SmallEndianByteUtils.intHex(paramId), resCode);
                continue;
            }
            paramCache.put(paramId, params.get(paramId));
            log.debug("[{}]:Write param[{}] Success!", node(), SmallEndianByteUtils.intHex(paramId));
        }
    }

    /**
     * The theme supplies the foreground and background colors for each param id, and the text is
     * wrapped with them before the change check.
     */
    private void setTextIfChanged(int paramId, String text, Map<Integer, DspDataType> params) {
        ESLTheme theme = getConf().getTheme();
        ESLColor color = theme.getColor(paramId);
        DspText param = DspText.valueOf(text, color.getForegroundColor(), color.getBackgroundColor());
        setParamIfChanged(paramId, param, params);
    }


    /**
     * Null values are ignored. A non-null value goes into the batch when it is not equal to the
     * cached entry, including when nothing is cached yet.
     */
    private void setParamIfChanged(int paramId, DspDataType param, Map<Integer, DspDataType> params) {
        if (param == null) {
            return;
        }
        DspDataType cached = paramCache.get(paramId);
        if (!Objects.equals(param, cached)) {
            params.put(paramId, param);
            log.debug("Write param[{}]:{}", SmallEndianByteUtils.intHex(paramId), param);
        }
    }

    public void updateFlags() throws MitDspException {
        // Both flag params are read in a single request.
        Map<Integer, DspParamItem> params = readDeviceParams(Arrays.asList(DspDeviceParams.V3x.HOST_ESL_STATE_FLAGS, DspDeviceParams.V3x.HOST_ESL_KEY_FLAGS));
        /* handle state flags */
        DspParamItem stateFlagsParam = params.get(DspDeviceParams.V3x.HOST_ESL_STATE_FLAGS);
        if (DspOperationResCode.isSuccess(stateFlagsParam.getCode())) {
            DspBits stateBits = DspBits.parse(stateFlagsParam.getValue());
            HostEslStateFlags flags = state.flags();
            flags.parse(stateBits);
            // When resolveFlags returns true, the flags as they now stand in state are written
            // back to the device.
            if (resolveFlags()) {
                writeFlags();
            }
        }
        /* handle key event flags */
        DspParamItem keyFlagsParam = params.get(DspDeviceParams.V3x.HOST_ESL_KEY_FLAGS);
        // Key flags are only parsed into state, never written back.
        if (DspOperationResCode.isSuccess(keyFlagsParam.getCode())) {
            DspBits keyFlagsBits = DspBits.parse(keyFlagsParam.getValue());
            HostEslKeyFlags keyFlags = state.keyFlags();
            keyFlags.parse(keyFlagsBits);
        }
    }

    private void checkProtocol() throws MitDspException {
        int protocolVersion = driver().protocolVersion();
        if (DataPacketVersions.isV3x(protocolVersion)) {
            return;
        }
        DriverProtocolRecognizer protocolRecognizer = getProtocolRecognizer();
        String error = String.format("[%s]: can not run HostESL on protocol version[%s]",
                node(), SmallEndianByteUtils.intHex(protocolVersion));
        log.error(error);
        // Marking both versions not ready before throwing stops update() for this cycle.
        protocolRecognizer.setProtocolVersionReady(false);
        protocolRecognizer.setSubProtocolVersionReady(false);
        throw new MitDspException(error);
    }

    @Override
    public HostESLState state() {
        return state;
    }

    @Override
    public void writeFlags() throws MitDspException {
        driver().writeDeviceParam(DspDeviceParams.V3x.HOST_ESL_STATE_FLAGS, state.flags().dump());
    }

    @Override
    public void onDeviceInit() throws MitDspException {
        // An empty cache makes the next update rewrite every display and safety-stock value.
        this.paramCache.clear();
        this.dataForwardReady = false;
        DriverProtocolRecognizer protocolRecognizer = getProtocolRecognizer();
        protocolRecognizer.setProtocolVersionReady(false);
        protocolRecognizer.setSubProtocolVersionReady(false);
    }

    @SuppressWarnings("ManualMinMaxCalculation")
    @Override
    public void setLighting(int pos, int color, int duration, int onTime, int offTime) throws MitDspException {
        FastPickupEslLightingCtlParam param = DataPacketContentFactory
                .createV3xFastPickupEslLightCtlParam(driver().protocolVersion());
        // The packet addresses only this device's own driver address.
        param.setAddresses(new int[]{driver().address()});
        param.setColor(color);
        param.setPos(pos);
        // A duration of zero or less sends a light mask of 0; any positive duration sends a mask
        // with all bits set.
        if (duration <= 0) {
            param.setLightMask(0);
        } else {
            param.setLightMask(0xFF_FF_FF_FF);
        }
        param.setDuration(duration);
        param.setOnTime(onTime);
        param.setOffTime(offTime);
        FastPickupEslOperationResult result = pickupOperation(param);
        if (!DspOperationResCode.isSuccess(result.getResCode())) {
            // The message carries the result code and the result value in hex.
            throw new MitDspException("code=" + result.getResCode() + ",value=" + ByteUtils.byteHex(result.getResValue()));
        }
    }

    @Override
    public void disableAllLighting() throws MitDspException {
        // A zero duration makes setLighting send a light mask of 0.
        setLighting(-1, -0x01000000, 0, 0, 0);
    }

    //====== Start ======//
    //= DspHostedESL ESL =//
    //===  ESL Pickup  ====//

    public void writePickupParams(int mode, BigDecimal qtyPlanned, BigDecimal qtyCompleted, int dir, boolean lightEnable) throws MitDspException {
        // Updates displayInfo first, so the quantities written below are the ones already negated
        // for direction 2.
        updatePickupDisplayState(qtyPlanned, qtyCompleted, dir);
        HostEslDisplayInfo displayInfo = state.displayInfo();
        Map<Integer, DspDataType> params = MapUtils.newHashMap();
        params.put(DspDeviceParams.V3x.PICKED_COUNT_NUM, displayInfo.qtyCompleted);
        params.put(DspDeviceParams.V3x.TARGET_COUNT_NUM, displayInfo.qtyPlanned);
        int subVersion = driver().subProtocolVersion();
        // The pickup mode is sent only from sub-protocol 2, and the init param only from
        // sub-protocol 3.
        if (subVersion >= 2) {
            // pickup mode
            params.put(DspDeviceParams.V3x.PICKUP_MODE, DspInt.valueOf(mode));
        }
        /* 通知亮灯 */
        if (subVersion >= 3) {
            int initParams = PickupModeInitParams.getParam(lightEnable, false);
            params.put(DspDeviceParams.V3x.PICKUP_MODE_INIT_PARAM, DspInt.valueOf(initParams));
        }

        Map<Integer, Integer> resp = driver().writeDeviceParams(params);
        // Every per-param result code in the response goes through checkParamCodes.
        DspOperationResCode.checkParamCodes(resp);
    }

    private void updatePickupDisplayState(BigDecimal qtyPlanned, BigDecimal qtyCompleted, int dir) {
        // direction 2: quantities are shown negated
        if (dir == 2) {
            // For example, planned 5 and completed 2 become -5 and -2.
            qtyPlanned = qtyPlanned.negate();
            qtyCompleted = qtyCompleted.negate();
        }
        HostEslDisplayInfo displayInfo = state.displayInfo();
        displayInfo.qtyPlanned = DspDecimal.valueOf(qtyPlanned);
        displayInfo.qtyCompleted = DspDecimal.valueOf(qtyCompleted);
    }

    private boolean isInHosting() {
        // True only when the host mode equals WEIGHT_COUNTING.
        return Objects.equals(state.getHostMode(), HostModeCodes.WEIGHT_COUNTING);
    }

    private FastPickupEslOperationResult pickupOperation(FastPickupEslOperationParam param) throws MitDspException {
        // Sends the dumped param under the fast pickup command, then parses the reply from offset
        // 0 with the result type for the current protocol version.
        DataPacket resp = driver().sendPacket(DspCommands.V3x.FAST_PICKUP_ESL_CTL, param.dump());
        FastPickupEslOperationResult result = DataPacketContentFactory.createV3xFastPickupEslOperationResult(driver().protocolVersion());
        result.parse(resp.data(), 0);
        return result;
    }

    //===== End =====//
    //= DspHostedESL ESL =//
    //===  ESL Pickup  ====//


    /**
     * 托管模式配置
     *
     * @param hostMode 托管模式
     * @param save     是否保存
     */
    public void writeHostMode(int hostMode, boolean save) throws MitDspException {
        log.debug("{}:Write HostMode={},save={}", node(), hostMode, save);
        // save chooses between the HOST_MODE param and the MEM_HOST_MODE param. State is updated
        // only after the write returns without throwing.
        int paramId = save ? DspDeviceParams.V3x.HOST_MODE : DspDeviceParams.V3x.MEM_HOST_MODE;
        driver().writeDeviceParam(paramId, DspInt.valueOf(hostMode));
        state.setHostMode(hostMode);
    }


    /**
     * Writes host mode, count settings, unit and weight settings from state in one batch, without
     * inspecting the result codes.
     */
    public void writeHostingParams() throws MitDspException {
        Map<Integer, DspDataType> params = MapUtils.newHashMap();
        params.put(DspDeviceParams.V3x.HOST_MODE, DspInt.valueOf(state.getHostMode()));
        params.put(DspDeviceParams.V3x.ESL_CNT_APW, state.getCntApw());
        params.put(DspDeviceParams.V3x.ESL_CNT_INC, state.getCntInc());
        params.put(DspDeviceParams.V3x.CNT_UNIT, DspText.valueOf(state.getCntUnit()));
        params.put(DspDeviceParams.V3x.WEIGHT_INC, state.getWeightInc());
        params.put(DspDeviceParams.V3x.WEIGHT_CAP, state.getWeightCap());
        driver().writeDeviceParams(params);
    }

    @Override
    public void initForward() throws MitDspException {
        // Setup runs only once until onDeviceInit clears the flag.
        if (dataForwardReady) {
            return;
        }
        if (!driver().protocolVersionDetect()) {
            throw new MitDspException(node() + ":Can not setup data forward:protocolVersionDetect failed!");
        }
        // Refreshes params so that state holds the device's current host mode before it is
        // checked.
        updateParams();
        // 托管模式下，写入非托管模式并保存
        int hostMode = state.getHostMode();
        if (hostMode != HostModeCodes.NONE) {
            // Writes NONE to the saved HOST_MODE param.
            writeHostMode(HostModeCodes.NONE, true);
        }
        int protocolVersion = driver().protocolVersion();
        log.info("[{}] Setup forward channel with protocol[{}], And set host_mode as None!",
                node(), SmallEndianByteUtils.intHex(protocolVersion));
        dataForwardReady = true;
    }

    @Override
    public ForwardDspDriver buildForwardDriver(int address) {
        // The forward driver wraps this device's driver and node together with the child address.
        return new ForwardDspDriver(driver(), node(), address);
    }

    public void calibrateInventory(BigDecimal inventoryRef) throws MitDspException {
        // Sends the reference inventory as a dumped decimal under the CALIBRATE_COUNT param.
        driver().writeDeviceParam(DspDeviceParams.V3x.CALIBRATE_COUNT, DspDecimal.valueOf(inventoryRef).dump());
    }

    public double readTare() throws MitDspException {
        Map<Integer, DspParamItem> params = readDeviceParams(Collections.singletonList(DspDeviceParams.V3x.HIGH_TARE));
        DspParamItem paramItem = params.get(DspDeviceParams.V3x.HIGH_TARE);
        // Fails both when the reply lacks the param and when its result code is not a success.
        if (paramItem == null) {
            throw new MitDspException(node() + ":Can not find tare params in response");
        }
        if (!DspOperationResCode.isSuccess(paramItem.getCode())) {
            throw new MitDspException(node() + ":Read tare failed,code=" + paramItem.getCode());
        }
        byte[] valueBytes = paramItem.getValue();
        double tare = SmallEndianByteUtils.bytesToDouble(valueBytes);
        // The decoded tare is also kept in state.
        state.setHighTare(tare);
        return tare;
    }

    public void doZero() throws MitDspException {
        // weight config operation: zero
        DataPacket resp = driver().sendPacket(DspCommands.V2x.DO_ZERO, new byte[]{1});
        log.info("{}:Do zero success, res=[{}]", node(), ByteUtils.byteHex(resp.data()));
    }

    @Override
    public DsxpDeviceNode sensorDeviceNode() {
        return node();
    }


    @Override
    public void setApw(BigDecimal apw) throws DsxpException {
        WeightTrackerUtils.writeApw(driver(), node().identifier(), DspDeviceParams.V3x.ESL_CNT_APW, apw);
    }

    @Override
    public void dumpWeightSensorValues(WeightSensorValues values) {
        // Copies online status and tracker results into values, then clears the tracker records so
        // each record is handed out only once. Capacity is always set to null.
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
