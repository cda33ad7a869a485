/*
 * Wraps a DspDriver built from this worker's device node and uses it to detect protocol versions,
 * track online state and load the device's base parameters into its worker state. After
 * onBuildComplete creates the driver, updateOnline compares the driver's packet counter with the
 * stored online flag and emits a connection event only when the flag changes. updateParams chooses
 * a path from the driver's protocol version. The V2x path reads the serial number and firmware
 * version one parameter at a time. The V3x path sends one batched read for the ids from
 * getParamIds and passes the successful values to initState, and both paths mark base params ready
 * so later calls return early.
 */
package com.torneria.mit.dsp.worker.device;

import com.torneria.dsxp.driver.DsxpDeviceWorker;
import com.torneria.dsxp.driver.state.DeviceWorkerState;
import com.torneria.dsxp.event.DsxpEventIds;
import com.torneria.dsxp.tree.DsxpDeviceNode;
import com.torneria.dsxp.util.ByteUtils;
import com.torneria.dsxp.util.MapUtils;
import com.torneria.dsxp.util.SmallEndianByteUtils;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.constants.DspCommands;
import com.torneria.mit.dsp.protocol.constants.DspDeviceParams;
import com.torneria.mit.dsp.protocol.constants.DspOperationResCode;
import com.torneria.mit.dsp.protocol.constants.MitDspConstants;
import com.torneria.mit.dsp.protocol.driver.DspDriver;
import com.torneria.mit.dsp.protocol.packet.DataPacket;
import com.torneria.mit.dsp.protocol.packet.DataPacketVersions;
import com.torneria.mit.dsp.protocol.packet.content.param.DspParamItem;
import com.torneria.mit.dsp.protocol.packet.content.param.V3xReadDeviceParamOperation;
import com.torneria.mit.dsp.protocol.packet.content.param.V3xReadDeviceParamResult;
import com.torneria.mit.dsp.protocol.packet.factory.DataPacketContentFactory;
import com.torneria.mit.dsp.util.DriverProtocolRecognizer;
import com.torneria.mit.dsp.util.DspDriverUtils;
import com.torneria.mit.dsp.worker.AbstractDspWorker;
import com.torneria.mit.dsp.worker.device.state.BaseDeviceState;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractDspDeviceWorker extends AbstractDspWorker implements DsxpDeviceWorker {
    private static final Logger log = LoggerFactory.getLogger(AbstractDspDeviceWorker.class);
    private final DsxpDeviceNode node;
    /**
     * Null until onBuildComplete or the driver(DspDriver) setter assigns it; every device read and
     * detect below goes through it.
     */
    private DspDriver driver;
    /**
     * The recognizer is handed this worker, and updateProtocol simply calls its detect.
     */
    private final DriverProtocolRecognizer protocolRecognizer = new DriverProtocolRecognizer(this);

    public AbstractDspDeviceWorker(DsxpDeviceNode node) {
        this.node = node;
    }

    @Override
    public DsxpDeviceNode node() {
        return node;
    }

    public DspDriver driver() {
        return driver;
    }

    public void driver(DspDriver driver) {
        this.driver = driver;
    }

    @Override
    public void onBuildComplete() throws Exception {
        super.onBuildComplete();
        // The driver is rebuilt from the node on every build, and its packet counter is then
        // shared with the worker state when one exists; with a null state the counter is not
        // attached.
        this.driver = DspDriverUtils.buildFromNode(node);
        final DeviceWorkerState workerState = state();
        if(workerState != null) {
            workerState.setPacketCounter(this.driver().getPacketCounter());
        }
    }

    protected int getAddress() {
        return driver.address();
    }

    public boolean protocolDetect() {
        final boolean detected = driver().protocolVersionDetect();
        log.debug("[{}]: Protocol detect[{}/{}]", node.getDef(), detected, SmallEndianByteUtils.intHex(driver.protocolVersion()));
        return detected;
    }

    public boolean subProtocolDetect() {
        final boolean detected = driver().subProtocolVersionDetect();
        log.debug("[{}]: Sub Protocol detect[{}/{}]", node.getDef(), detected, SmallEndianByteUtils.intHex(driver.subProtocolVersion()));
        return detected;
    }
    
    public String readDeviceSn() throws MitDspException {
        // The raw parameter bytes are decoded with the platform default charset, without trimming.
        return new String(driver().readDeviceParam(DspDeviceParams.V2x.DEVICE_SN));
    }
    
    public int readDeviceType() throws MitDspException {
        byte[] deviceTypeBytes = driver().readDeviceParam(DspDeviceParams.V2x.DEVICE_TYPE);
        // At least four bytes are required; a null or shorter reply raises MitDspException
        // carrying a hex dump, and only bytes 0 to 3 are decoded.
        if(deviceTypeBytes ==null || deviceTypeBytes.length < 4) {
            throw new MitDspException("Invalid response:" + ByteUtils.byteHex(deviceTypeBytes));
        }
        return SmallEndianByteUtils.bytesToInt(deviceTypeBytes, 0, 4);
    }
    public int readFirmwareVersion() throws MitDspException {
        // The whole returned array is passed to bytesToInt.
        return SmallEndianByteUtils.bytesToInt(driver().readDeviceParam(DspDeviceParams.V2x.FIRMWARE_VERSION));
    }

    public DriverProtocolRecognizer getProtocolRecognizer() {
        return protocolRecognizer;
    }

    public void updateOnline() {
        final DeviceWorkerState state = state();
        // Unlike onBuildComplete, the state is dereferenced without a null check, so this must
        // only run once a state exists.
        final boolean lastOnline = state.isOnline();
        // The counter is asked whether it is offline at the DEVICE_OFFLINE_CONTINUE_ERRORS
        // threshold, and online is the negation.
        final boolean online = !driver().getPacketCounter().isOffline(MitDspConstants.DEVICE_OFFLINE_CONTINUE_ERRORS);
        // An event fires only on a transition: online true followed by true emits nothing, while
        // true followed by false stores false and emits DEVICE_CONNECTION_STATE asynchronously
        // with false.
        if(lastOnline != online){
            state.setOnline(online);
            final DsxpDeviceNode node = node();

            node.tree().getEventContext().emitAsync(node, DsxpEventIds.DEVICE_CONNECTION_STATE, online);
        }
    }

    public void updateProtocol() {
        protocolRecognizer.detect();
    }

    
    /**
     * The operation and result types are chosen by the driver's current protocol version. The
     * operation is invalidated right after its bytes are dumped and sent, and the result right
     * after its map is taken, so neither object is used past that point. Response data is parsed
     * from offset 0.
     */
    public Map<Integer, DspParamItem> readDeviceParams(Collection<Integer> paramIds) throws MitDspException{
        int protocolVersion = driver().protocolVersion();
        V3xReadDeviceParamOperation operation = DataPacketContentFactory.createV3xReadDeviceParamOperation(protocolVersion);
        operation.with(paramIds);
        DataPacket resp = driver().sendPacket(DspCommands.V3x.READ_WRITE_PARAM, operation.dump());
        operation.invalid();
        byte[] data = resp.data();
        V3xReadDeviceParamResult result = DataPacketContentFactory.createV3xReadDeviceParamResult(protocolVersion);
        result.parse(data, 0);
        Map<Integer, DspParamItem> params = result.getParams();
        result.invalid();
        return params;
    }

    public void updateParams() throws MitDspException {
        final DeviceWorkerState state = state();
        // Any state that is not a BaseDeviceState is skipped with only a trace log, so nothing is
        // read.
        if(!(state instanceof BaseDeviceState)) {
            log.trace("Skip update params, state class unsupported:[{}]", state);
            return;
        }
        BaseDeviceState baseState = (BaseDeviceState) state;
        // Once base params are ready the device is not queried again, which makes repeated calls
        // cheap.
        if(baseState.isBaseParamsReady()) {
            log.trace("Skip update params!");
            return;
        }
        final int version = driver().protocolVersion();
        if(DataPacketVersions.isV2x(version)) {
            updateParamsV2x(baseState);
        } else if(DataPacketVersions.isV3x(version)) {
            updateParamsV3x();
        } else {
            // Any version that is neither V2x nor V3x fails, with the version shown in hex.
            throw new MitDspException("Can not update params with protocol:" +ByteUtils.byteHex(version));
        }
    }

    private void updateParamsV2x(BaseDeviceState state) throws MitDspException {
        state.setDeviceSn(readDeviceSn());
        state.setFirmwareVersion(readFirmwareVersion());
        // The protocol version comes from the driver rather than from a device parameter, which
        // differs from the V3x path.
        state.setProtocolVersion(driver().protocolVersion());
        state.setBaseParamsReady(true);
    }

    private void updateParamsV3x() throws MitDspException {
        List<Integer> paramIds = getParamIds();
        Map<Integer, DspParamItem> params = readDeviceParams(paramIds);
        Map<Integer, byte[]> paramBytes = MapUtils.newHashMap();
        for (Integer paramId : params.keySet()) {
            DspParamItem param = params.get(paramId);
            // Entries that are null or carry a non-success code are logged and dropped, so
            // initState treats them as absent.
            if (param == null || !DspOperationResCode.isSuccess(param.getCode())) {
                log.warn("{}: read param[{}] failed, res={}", node, SmallEndianByteUtils.intHex(paramId), param == null ? null : param.getCode());
                continue;
            }
            paramBytes.put(paramId, param.getValue());
        }
        initState(paramBytes);
    }

    /**
     * This acts only on a BaseDeviceState and otherwise does nothing. A missing string parameter
     * becomes null and a missing numeric one becomes -1, and base params are marked ready even
     * when every entry is missing.
     */
    public void initState(Map<Integer, byte[]> params) {
        final DeviceWorkerState workerState = state();
        if(workerState instanceof BaseDeviceState) {
            final BaseDeviceState state = (BaseDeviceState) workerState;
            final byte[] deviceSnBytes = params.get(DspDeviceParams.V3x.DEVICE_SN);
            final byte[] firmwareVersionBytes = params.get(DspDeviceParams.V3x.FIRMWARE_VERSION);
            final byte[] protocolVersionBytes = params.get(DspDeviceParams.V3x.PROTOCOL_VERSION);
            final byte[] deviceTypeBytes = params.get(DspDeviceParams.V3x.DEVICE_TYPE);
            final byte[] powerOnBytes = params.get(DspDeviceParams.V3x.POWER_ON);
            final byte[] paramLockBytes = params.get(DspDeviceParams.V3x.PARAM_LOCK);
            final byte[] coreVoltageBytes = params.get(DspDeviceParams.V3x.CORE_VOLTAGE);
            final byte[] pcbSnBytes = params.get(DspDeviceParams.V3x.PCB_SN);
            final byte[] deviceModelBytes = params.get(DspDeviceParams.V3x.DEVICE_MODEL);

            final String deviceSn = deviceSnBytes == null ? null : new String(deviceSnBytes);
            final int firmwareVersion = firmwareVersionBytes == null ? -1 : SmallEndianByteUtils.bytesToInt(firmwareVersionBytes);
            final int protocolVersion = protocolVersionBytes == null ? -1 : SmallEndianByteUtils.bytesToInt(protocolVersionBytes);
            final int deviceType = deviceTypeBytes == null ? -1 : SmallEndianByteUtils.bytesToInt(deviceTypeBytes);
            final int powerOn = powerOnBytes == null ? -1 : SmallEndianByteUtils.bytesToInt(powerOnBytes);
            final int paramLock = paramLockBytes == null ? -1 : SmallEndianByteUtils.bytesToInt(paramLockBytes);
            // Only bytes 0 to 3 are decoded as a float and then widened to double; a missing value
            // gives -1.0.
            final double coreVoltage = coreVoltageBytes == null ? -1 : SmallEndianByteUtils.bytesToFloat(coreVoltageBytes, 0, 4);
            final String pcbSn = pcbSnBytes == null ? null : new String(pcbSnBytes);
            final String deviceModel = deviceModelBytes == null ? null : new String(deviceModelBytes);


            state.setDeviceSn(deviceSn);
            state.setFirmwareVersion(firmwareVersion);
            state.setProtocolVersion(protocolVersion);
            state.setDeviceType(deviceType);
            state.setPowerOn(powerOn);
            state.setParamLock(paramLock);
            state.setCoreVoltage(coreVoltage);
            state.setPcbSn(pcbSn);
            state.setDeviceModel(deviceModel);
            state.setBaseParamsReady(true);
        }
    }

    /**
     * By default only the serial number and device type are requested, so through updateParamsV3x
     * the firmware, protocol version, power-on, lock, voltage, PCB serial and model all end up -1
     * or null unless a subclass returns more ids.
     */
    public List<Integer> getParamIds() {
        return Arrays.asList(DspDeviceParams.V3x.DEVICE_SN, DspDeviceParams.V3x.DEVICE_TYPE);
    }
}
