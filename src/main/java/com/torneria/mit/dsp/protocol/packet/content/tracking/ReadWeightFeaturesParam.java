/*
 * Builds the fixed 16-byte request for reading weight feature points. Callers set fields through
 * the setters, then `dump` fills in defaults for any non-positive operation id, reference time or
 * retrieve count and packs the values through `SmallEndianByteUtils`. `reset` restores the same
 * defaults the field initializers give, so a cached instance can be reused between requests.
 */
package com.torneria.mit.dsp.protocol.packet.content.tracking;

import com.torneria.dsxp.util.SmallEndianByteUtils;
import com.torneria.mit.dsp.protocol.packet.content.DataPacketContentCache;
import com.torneria.mit.dsp.protocol.packet.content.MasterDataPacketContent;

/**
 * 下位機讀取軌跡
 *
 */
public class ReadWeightFeaturesParam extends MasterDataPacketContent {
    public static final int READ_WEIGHT_FEATURES = 0x4802;

    public static final int DEFAULT_RETRIEVE_COUNT = 30;

    public ReadWeightFeaturesParam(DataPacketContentCache cache) {
        super(cache);
    }

    private int operationId = READ_WEIGHT_FEATURES;
    private long refTime;
    private int removeFeatureNoMin;
    private int maxRetrieveCount = DEFAULT_RETRIEVE_COUNT;

    @Override
    public void reset() {
        this.operationId = READ_WEIGHT_FEATURES;
        this.refTime = 0L;
        this.removeFeatureNoMin = 0;
        this.maxRetrieveCount = DEFAULT_RETRIEVE_COUNT;
    }

    @Override
    public byte[] dump() {
        // Defaults are written back into the fields, so a second `dump` without `reset` reuses the
        // same reference time instead of taking a new clock reading.
        if (operationId <= 0) {
            this.operationId = READ_WEIGHT_FEATURES;
        }
        if (refTime <= 0L) {
            this.refTime = System.currentTimeMillis();
        }
        if (maxRetrieveCount <= 0) {
            this.maxRetrieveCount = DEFAULT_RETRIEVE_COUNT;
        }
        // Layout is operation id 2 bytes, reference time 8, minimum feature number 4 and retrieve
        // count 2, for 2+8+4+2 = 16. `removeFeatureNoMin` gets no default, so zero is sent as
        // zero.
        byte[] data = new byte[16];
        int offset = 0;
        SmallEndianByteUtils.intToBytes(operationId, data, offset, 2);
        offset += 2;
        SmallEndianByteUtils.longToBytes(refTime, data, offset, 8);
        offset += 8;
        SmallEndianByteUtils.intToBytes(removeFeatureNoMin, data, offset, 4);
        offset += 4;
        SmallEndianByteUtils.intToBytes(maxRetrieveCount, data, offset, 2);
        return data;
    }

    public void setOperationId(int operationId) {
        this.operationId = operationId;
    }

    public void setRefTime(long refTime) {
        this.refTime = refTime;
    }

    public void setRemoveFeatureNoMin(int removeFeatureNoMin) {
        this.removeFeatureNoMin = removeFeatureNoMin;
    }

    public void setMaxRetrieveCount(int maxRetrieveCount) {
        this.maxRetrieveCount = maxRetrieveCount;
    }
}
