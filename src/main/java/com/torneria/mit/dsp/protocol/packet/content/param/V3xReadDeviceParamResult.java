/*
 * Decodes the reply to the parameter read request. parse first checks that the leading two bytes
 * echo the read operation code. It then walks a sequence of entries, each a 2-byte id, a 1-byte
 * result code, a 2-byte length and that many value bytes, and stores each entry in a table keyed
 * by id. Entries with a failing code are still stored, and they are also logged. Results are
 * looked up through getParam or getParams.
 */
package com.torneria.mit.dsp.protocol.packet.content.param;

import com.torneria.dsxp.util.ByteUtils;
import com.torneria.dsxp.util.MapUtils;
import com.torneria.dsxp.util.SmallEndianByteUtils;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.constants.DspOperationResCode;
import com.torneria.mit.dsp.protocol.packet.content.DataPacketContentCache;
import com.torneria.mit.dsp.protocol.packet.content.SlaverDataPacketContent;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Read device params operation result
 */
public class V3xReadDeviceParamResult extends SlaverDataPacketContent {

    private static final Logger log = LoggerFactory.getLogger(V3xReadDeviceParamResult.class);

    public V3xReadDeviceParamResult(DataPacketContentCache cache) {
        super(cache);
    }

    @Override
    public void reset() {
        paramTable.clear();
    }

    @Override
    public void parse(byte[] bytes, int offset) throws MitDspException {
        // Clearing first keeps entries from an earlier reply out. If parse throws midway, the
        // entries read before the failure stay in the table.
        paramTable.clear();
        int index = offset;
        if (bytes == null || index < 0 || bytes.length - index < 2) {
            throw new MitDspException("No enough data for read operation, offset=" + offset);
        }
        int operation = SmallEndianByteUtils.bytesToInt(bytes, index, 2);
        index += 2;

        if (operation != V3xReadDeviceParamOperation.OPERATION) {
            throw new MitDspException("Unexpected operation:" + SmallEndianByteUtils.intHex(operation));
        }

        while (index < bytes.length) {
            // Five bytes form the fixed entry header, so fewer bytes left after the last entry
            // means the reply is truncated.
            if (bytes.length - index < 5) {
                throw new MitDspException("No enough data for read:bytes.len=" + bytes.length
                        + ", index=" + index);
            }
            int paramId = SmallEndianByteUtils.bytesToInt(bytes, index, 2);
            index += 2;
            byte resCode = bytes[index++];
            int paramLen = SmallEndianByteUtils.bytesToInt(bytes, index, 2);
            index += 2;
            // The length must fit in what remains; for example, a 4-byte value consumes 9 bytes of
            // the array together with its header.
            if (paramLen < 0 || paramLen > bytes.length - index) {
                throw new MitDspException("Invalid parameter length:" + paramLen
                        + ", bytes.len=" + bytes.length + ", index=" + index);
            }
            byte[] paramVal = new byte[paramLen];
            System.arraycopy(bytes, index, paramVal, 0, paramLen);
            index += paramLen;

            DspParamItem paramItem = new DspParamItem();
            paramItem.setCode(resCode);
            paramItem.setValue(paramVal);
            // A repeated id replaces the earlier entry.
            paramTable.put(paramId, paramItem);

            if (!DspOperationResCode.isSuccess(resCode)) {
                log.warn("Read[{}] failed, resCode=[{}]:{}",
                        SmallEndianByteUtils.intHex(paramId),
                        ByteUtils.byteHex(resCode), ByteUtils.byteHex(paramVal));
            }

        }

    }

    private final Map<Integer, DspParamItem> paramTable = MapUtils.newHashMap();

    /**
     * Returns null for an id not present in the last parsed reply.
     */
    public DspParamItem getParam(int paramId) {
        return paramTable.get(paramId);
    }

    public Map<Integer, DspParamItem> getParams() {
        return MapUtils.newHashMap(paramTable);
    }
}
