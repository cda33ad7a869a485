/*
 * Decodes the answer to a weight feature read. The layout is a header with the operation id and
 * reference time, then the inherited high-resolution weight reading, a remaining-point count and a
 * batch count, then that many fixed-size feature points. Both `parse` and `reset` clear the point
 * list before refilling it, so the list from `getPoints` is live and changes with the next decode.
 * `copyProperties` lets another weight result supply the inherited reading fields.
 */
package com.torneria.mit.dsp.protocol.packet.content.tracking;

import com.torneria.dsxp.util.ByteUtils;
import com.torneria.dsxp.util.SmallEndianByteUtils;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.packet.content.DataPacketContentCache;
import com.torneria.mit.dsp.protocol.packet.content.weight.HighResolutionResult;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ReadWeightFeaturesResult extends HighResolutionResult {
    /**
     * One feature point. `absoluteTime` is not read from the bytes; `parse` derives it from the
     * reference time.
     */
    public static class Point {
        public int pointNo;
        public int elapsedTime; // ms
        public long absoluteTime;
        public int traceType;
        public int firstState;
        public int confidence;
        public int secondState;
        public double highGross;

        @Override
        public String toString() {
            return pointNo + ":" + highGross;
        }
    }

    /**
     * Orders points by `pointNo` ascending.
     */
    public static Comparator<Point> POINT_COMPARATOR = Comparator.comparingInt(o -> o.pointNo);

    private int operationId = ReadWeightFeaturesParam.READ_WEIGHT_FEATURES;
    private long refTime; // 時間基底,回傳的FeatureResults內的時間參照此時間
    private int pointsNeedToRead;
    private int thisPoints;
    private final List<Point> points = new ArrayList<>();

    @Override
    public void reset() {
        super.reset();
        this.operationId = ReadWeightFeaturesParam.READ_WEIGHT_FEATURES;
        this.refTime = 0L;
        this.pointsNeedToRead = 0;
        this.thisPoints = 0;
        points.clear();
    }

    public ReadWeightFeaturesResult(DataPacketContentCache cache) {
        super(cache);
    }

    /**
     * The header takes 2+8+1+1+8+4+4+2+2 = 32 bytes from `offset` and each point takes
     * 4+4+1+1+1+1+4 = 16, so `thisPoints` = 2 means 32 + 32 = 64 bytes are read.
     */
    @Override
    public void parse(byte[] bytes, int offset) throws MitDspException {
        operationId = SmallEndianByteUtils.bytesToInt(bytes, offset, 2);
        offset += 2;
        refTime = SmallEndianByteUtils.bytesToLong(bytes, offset, 8);
        offset += 8;
        // The counter and stable flag are copied as raw bytes, unlike the point fields below,
        // which go through `ByteUtils.byteToInt`.
        readingCounter = bytes[offset++];
        stable = bytes[offset++];
        // Eight bytes are decoded with the platform default charset, then trimmed of padding.
        displayWeight = new String(bytes, offset, 8).trim();
        offset += 8;
        highResolutionWeight = SmallEndianByteUtils.bytesToFloat(bytes, offset, 4);
        offset += 4;
        zeroOffset = SmallEndianByteUtils.bytesToFloat(bytes, offset, 4);
        offset += 4;
        pointsNeedToRead = SmallEndianByteUtils.bytesToInt(bytes, offset, 2);
        offset += 2;
        thisPoints = SmallEndianByteUtils.bytesToInt(bytes, offset, 2);
        offset += 2;
        points.clear();
        // A zero or negative batch count leaves the list empty after the clear above.
        if (thisPoints <= 0) return;
        for (int i = 0; i < thisPoints; i++) {
            Point point = new Point();
            points.add(point);
            point.pointNo = SmallEndianByteUtils.bytesToInt(bytes, offset, 4);
            offset += 4;
            point.elapsedTime = SmallEndianByteUtils.bytesToInt(bytes, offset, 4);
            // Points count back from the reference time: `refTime` 10000 and `elapsedTime` 250
            // give `absoluteTime` 9750.
            point.absoluteTime = refTime - point.elapsedTime;
            offset += 4;
            point.traceType = ByteUtils.byteToInt(bytes[offset++]);
            point.firstState = ByteUtils.byteToInt(bytes[offset++]);
            point.confidence = ByteUtils.byteToInt(bytes[offset++]);
            point.secondState = ByteUtils.byteToInt(bytes[offset++]);
            point.highGross = SmallEndianByteUtils.bytesToFloat(bytes, offset, 4);
            offset += 4;
        }
    }

    /**
     * Copies only the five inherited reading fields; operation id, reference time, counts and
     * points keep their parsed values.
     */
    public void copyProperties(HighResolutionResult highResolutionResult) {
        this.readingCounter = highResolutionResult.getReadingCounter();
        this.stable = highResolutionResult.getStable();
        this.displayWeight = highResolutionResult.getDisplayWeight();
        this.highResolutionWeight = highResolutionResult.getHighResolutionWeight();
        this.zeroOffset = highResolutionResult.getZeroOffset();
    }

    public int getOperationId() {
        return operationId;
    }

    public long getRefTime() {
        return refTime;
    }

    public int getPointsNeedToRead() {
        return pointsNeedToRead;
    }

    public int getThisPoints() {
        return thisPoints;
    }

    public List<Point> getPoints() {
        return points;
    }
}
