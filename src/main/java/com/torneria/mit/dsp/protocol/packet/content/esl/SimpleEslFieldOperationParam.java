/*
 * Payload for a field operation: three single bytes for fieldId, page and totalPage, followed by
 * the value bytes. Fields are set only through setters and cleared to zero and null by reset()
 * when the object is pooled.
 */
package com.torneria.mit.dsp.protocol.packet.content.esl;

import com.torneria.dsxp.util.ByteUtils;
import com.torneria.mit.dsp.protocol.packet.content.DataPacketContentCache;
import com.torneria.mit.dsp.protocol.packet.content.MasterDataPacketContent;

public class SimpleEslFieldOperationParam extends MasterDataPacketContent {
    public static final int VALUE_MAX_LEN = 128;
    private int fieldId;
    private int page;
    private int totalPage;
    private byte[] value;

    public SimpleEslFieldOperationParam(DataPacketContentCache cache) {
        super(cache);
    }

    @Override
    public void reset() {
        fieldId = 0;
        page = 0;
        totalPage = 0;
        value = null;
    }

    @Override
    public byte[] dump() {
        // Three header bytes plus the value, so a 10-byte value gives 13 bytes and a null value
        // gives 3.
        int len = 1 + 1 + 1 + (value == null? 0 : value.length);
        byte[] res = new byte[len];
        // Each header field occupies a single byte through ByteUtils.intToByte.
        res[0] = ByteUtils.intToByte(fieldId);
        res[1] = ByteUtils.intToByte(page);
        res[2] = ByteUtils.intToByte(totalPage);
        if (value != null) {
            // Copied into the result, so later changes to the caller's array do not alter a
            // returned dump.
            System.arraycopy(value, 0, res, 3, value.length);
        }
        return res;
    }

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }
}
