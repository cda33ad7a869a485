/*
 * Sends packets to the broadcast address over the connection node's data channel and keeps a table
 * of the DSP device workers under that node. Each parameter-write and lighting helper builds a
 * content object, dumps it to bytes and hands them to broadcast. broadcast wraps the bytes in a
 * packet of the given version and command and sends that packet repeat times, and every helper
 * here passes BROADCAST_REPEAT. The device table is keyed by node identifier, filled only in the
 * constructor and read by getMaxSubVersion. Parameter writes exist only for V33, while lighting
 * has both a V33 and a V21 form.
 */
package com.torneria.mit.dsp.worker.device.broadcast;

import com.torneria.dsxp.driver.DsxpWorker;
import com.torneria.dsxp.driver.simple.conn.DataChannelConnection;
import com.torneria.dsxp.driver.simple.device.SimpleBroadcastDeviceWorker;
import com.torneria.dsxp.driver.state.DeviceWorkerState;
import com.torneria.dsxp.tree.DsxpConnectionNode;
import com.torneria.dsxp.util.DeviceTreeUtils;
import com.torneria.dsxp.util.MapUtils;
import com.torneria.dsxp.util.SmallEndianByteUtils;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.constants.DspCommands;
import com.torneria.mit.dsp.protocol.constants.SimpleEslFields;
import com.torneria.mit.dsp.protocol.driver.DefaultDspDriver;
import com.torneria.mit.dsp.protocol.driver.DspDriver;
import com.torneria.mit.dsp.protocol.packet.DataPacket;
import com.torneria.mit.dsp.protocol.packet.DataPacketVersions;
import com.torneria.mit.dsp.protocol.packet.content.esl.FastPickupEslLightingCtlParam;
import com.torneria.mit.dsp.protocol.packet.content.esl.FastPickupEslOperationParam;
import com.torneria.mit.dsp.protocol.packet.content.esl.SimpleEslFieldOperationParam;
import com.torneria.mit.dsp.protocol.packet.content.param.V3xBroadcastWriteFloatParamsOperation;
import com.torneria.mit.dsp.protocol.packet.content.param.V3xBroadcastWriteIntParamsOperation;
import com.torneria.mit.dsp.protocol.packet.factory.DataPacketContentFactory;
import com.torneria.mit.dsp.protocol.packet.factory.DataPacketFactory;
import com.torneria.mit.dsp.worker.device.AbstractDspDeviceWorker;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DspBroadcastDeviceWorker extends SimpleBroadcastDeviceWorker {
    private static final Logger log = LoggerFactory.getLogger(DspBroadcastDeviceWorker.class);

    /**
     * This is the number of times each helper below resends the same packet.
     */
    public static final int BROADCAST_REPEAT = 5;
    public static final int BROADCAST_ADDRESS = 0xFF;
    private final DsxpConnectionNode node;
    private DspDriver driver;

    /**
     * Keys are node identifiers, so a duplicate identifier keeps only the last worker put.
     */
    private final Map<String, AbstractDspDeviceWorker> deviceTable = MapUtils.newHashMap();

    public DspBroadcastDeviceWorker(DsxpConnectionNode node) {
        super(node);
        this.node = node;
        // setupDeviceTable is private and called only here, so the table reflects the child
        // workers present at construction and is not refreshed later.
        this.setupDeviceTable();
        buildDriver();
    }

    /**
     * Returns the highest sub-protocol version among online workers of the given type, or 0 if
     * there are none; for example, online workers at 2 and 5 plus an offline one at 7 give 5.
     */
    public int getMaxSubVersion(Class<? extends AbstractDspDeviceWorker> type) {
        int subVer = 0;
        for (AbstractDspDeviceWorker worker : deviceTable.values()) {
            if(!type.isInstance(worker)) {
                continue;
            }
            final DeviceWorkerState state = worker.state();
            if(state == null || !state.isOnline()) {
                continue;
            }
            int workerSubVer = worker.driver().subProtocolVersion();
            if(workerSubVer > subVer) {
                subVer = workerSubVer;
            }
        }
        return subVer;
    }

    private void setupDeviceTable() {
        this.deviceTable.clear();
        List<DsxpWorker> children = DeviceTreeUtils.findAllChildrenWorkers(node);
        for (DsxpWorker child : children) {
            if(!(child instanceof AbstractDspDeviceWorker)) {
                continue;
            }
            AbstractDspDeviceWorker deviceWorker = (AbstractDspDeviceWorker) child;
            this.deviceTable.put(child.node().identifier(), deviceWorker);
        }
    }

    public DspDriver driver() {
        return driver;
    }

    private void buildDriver() {
        // The driver is fixed to address 0xFF; the channel is the node's worker cast to
        // DataChannelConnection, so any other worker type fails with ClassCastException.
        this.driver = new DefaultDspDriver(getDataChannel(), BROADCAST_ADDRESS);
    }

    private DataChannelConnection getDataChannel() {
        return (DataChannelConnection) node.getWorker();
    }

    //broadcast
    public void broadcast(int version, int cmd, byte[] content, int repeat) throws MitDspException {
        // One packet is built and addressed with the driver's 0xFF, then the same object is sent
        // repeat times; a repeat of 0 or less sends nothing.
        DataPacket packet = DataPacketFactory.createPacket(version, cmd);
        packet.data(content);
        packet.address(driver.address());
        for (int i = 0; i < repeat; i++) {
            driver.sendBroadcast(packet);
        }
    }
    
    /**
     * The device address travels inside the operation payload, since the packet itself goes to the
     * broadcast address. The operation is invalidated only after broadcast returns.
     */
    public void writeIntParamsV33(int address, int group, int paramId, int value) throws MitDspException {
        V3xBroadcastWriteIntParamsOperation operation = DataPacketContentFactory.createV3xBroadcastWriteIntParamsOperation();
        operation.setParamGroup(group);
        operation.with(address, paramId, value);
        broadcast(DataPacketVersions.V33, DspCommands.V3x.READ_WRITE_PARAM, operation.dump(), BROADCAST_REPEAT);
        operation.invalid();
    }
    
    /**
     * All params share one group and go out in a single packet per repeat.
     */
    public void writeIntParamsV33(int paramGroup, List<V3xBroadcastWriteIntParamsOperation.Param> params) throws MitDspException {
        V3xBroadcastWriteIntParamsOperation operation = DataPacketContentFactory.createV3xBroadcastWriteIntParamsOperation();
        operation.setParamGroup(paramGroup);
        for (V3xBroadcastWriteIntParamsOperation.Param param : params) {
            operation.with(param);
        }
        broadcast(DataPacketVersions.V33, DspCommands.V3x.READ_WRITE_PARAM, operation.dump(), BROADCAST_REPEAT);
        operation.invalid();
    }

    public void writeFloatParamsV33(int address, int group, int paramId, float value) throws MitDspException {
        V3xBroadcastWriteFloatParamsOperation operation = DataPacketContentFactory.createV3xBroadcastWriteFloatParamsOperation();
        operation.setParamGroup(group);
        operation.with(address, paramId, value);
        broadcast(DataPacketVersions.V33, DspCommands.V3x.READ_WRITE_PARAM, operation.dump(), BROADCAST_REPEAT);
        operation.invalid();
    }

    public void writeFloatParamsV33(int paramGroup, List<V3xBroadcastWriteFloatParamsOperation.Param> params) throws MitDspException {
        V3xBroadcastWriteFloatParamsOperation operation = DataPacketContentFactory.createV3xBroadcastWriteFloatParamsOperation();
        operation.setParamGroup(paramGroup);
        for (V3xBroadcastWriteFloatParamsOperation.Param param : params) {
            operation.with(param);
        }
        broadcast(DataPacketVersions.V33, DspCommands.V3x.READ_WRITE_PARAM, operation.dump(), BROADCAST_REPEAT);
        operation.invalid();
    }

    /**
     * The param is dumped and sent as given, and it is not invalidated here.
     */
    public void pickupOperationV33(FastPickupEslOperationParam param) throws MitDspException {
        broadcast(DataPacketVersions.V33, DspCommands.V3x.FAST_PICKUP_ESL_CTL, param.dump(), BROADCAST_REPEAT);
    }
    
    /**
     * The address list holds only this driver's own broadcast address. A duration of 0 or less
     * sets a light mask of 0, while any positive duration sets -1, meaning all bits are set.
     */
    public void setLightV33(int pos, int color, int duration, int onTime, int offTime) throws MitDspException {
        FastPickupEslLightingCtlParam param = DataPacketContentFactory.createV3xFastPickupEslLightCtlParam(DataPacketVersions.V33);
        param.setAddresses(new int[]{this.driver().address()});
        param.setColor(color);
        param.setPos(pos);
        if(duration <= 0) {
            param.setLightMask(0);
        } else {
            param.setLightMask(-1);
        }
        param.setDuration(duration);
        param.setOnTime(onTime);
        param.setOffTime(offTime);
        pickupOperationV33(param);
    }

    /**
     * The value is sent as page page of totalPage under the given field id.
     */
    public void eslFieldOperationV21(int fieldId, int page, int totalPage, byte[] value) throws MitDspException {
        final SimpleEslFieldOperationParam param = DataPacketContentFactory.createSimpleEslFieldOperationParam(DataPacketVersions.V21);
        param.setFieldId(fieldId);
        param.setPage(page);
        param.setTotalPage(totalPage);
        param.setValue(value);
        broadcast(DataPacketVersions.V21, DspCommands.V2x.SIMPLE_ESL_OPERATION, param.dump(), BROADCAST_REPEAT);
        param.invalid();
    }
    
    public void setLightV21(int pos, int color, int duration, int onTime, int offTime) throws MitDspException {
        // The payload layout is byte 0 set to 0x01, then color in bytes 1 to 4, pos in bytes 5 to
        // 8 and duration in bytes 9 to 12. onTime takes bytes 13 and 14 and offTime bytes 15 and
        // 16, and the whole payload is sent as page 0 of 1.
        final byte[] paramContent = new byte[17];
        paramContent[0] = 0x01;
        SmallEndianByteUtils.intToBytes(color, paramContent, 1, 4);
        SmallEndianByteUtils.intToBytes(pos, paramContent, 5, 4);
        SmallEndianByteUtils.intToBytes(duration, paramContent, 9, 4);
        SmallEndianByteUtils.intToBytes(onTime, paramContent, 13, 2);
        SmallEndianByteUtils.intToBytes(offTime, paramContent, 15, 2);
        eslFieldOperationV21(SimpleEslFields.COLOR_LIGHT_CTL, 0, 1, paramContent);
    }
}
