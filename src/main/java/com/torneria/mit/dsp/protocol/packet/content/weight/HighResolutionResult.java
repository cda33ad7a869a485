/*
 * Holds one decoded high-resolution weight reading. parse copies a fixed 18-byte layout, starting
 * at a given offset, into the fields. reset returns the fields to zero or null so the instance can
 * be reused, and the getters and toString expose the last parsed values. parse must run before the
 * getters carry a reading.
 */
package com.torneria.mit.dsp.protocol.packet.content.weight;

import com.torneria.dsxp.util.ByteUtils;
import com.torneria.dsxp.util.SmallEndianByteUtils;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.packet.content.DataPacketContentCache;
import com.torneria.mit.dsp.protocol.packet.content.SlaverDataPacketContent;

public class HighResolutionResult extends SlaverDataPacketContent {

    /**
     * Flag values as ASCII codes; parse stores the raw byte without comparing it against these.
     */
    public static final byte STABLE  = 'S';
    public static final byte DYNAMIC = 'D';
    public static final byte ERROR   = 'E';

    protected int            readingCounter;

    // 稳定性:(S)稳定, (D)未稳定, (E)内部异常
    protected byte           stable;
    // 8字节显示重量
    protected String         displayWeight;
    // 高分辨率重量
    protected double         highResolutionWeight;
    // 补零重量
    protected double         zeroOffset;

    public HighResolutionResult(DataPacketContentCache cache) {
        super(cache);
    }

    @Override
    public void reset() {
        readingCounter = 0;
        stable = 0;
        displayWeight = null;
        highResolutionWeight = 0;
        zeroOffset = 0;
    }

    @Override
    public void parse(byte[] data, int offset) throws MitDspException {
        // 总长度为1+1+8+4+4=18
        if (data == null) {
            throw new MitDspException("Can not parse HighResolutionResult from null!");
        }
        // Counts only the bytes after offset, e.g. length 20 with offset 3 leaves 17 and throws;
        // extra trailing bytes are ignored.
        if ((data.length - offset) < 18) {
            throw new MitDspException("No enough data for read!data.len=" + data.length + ", offset=" + offset);
        }

        readingCounter = ByteUtils.byteToInt(data[offset++]);
        stable = data[offset++];
        // Uses the platform default charset and then trims, so padding around the display text is
        // dropped.
        displayWeight = new String(data, offset, 8).trim();
        offset += 8;
        // Each 4-byte float is widened to double when stored.
        highResolutionWeight = SmallEndianByteUtils.bytesToFloat(data, offset, 4);
        offset += 4;
        // offset is not advanced after this read because nothing follows in the layout.
        zeroOffset = SmallEndianByteUtils.bytesToFloat(data, offset, 4);
    }

    /**
     * 反馈计数器(0~255)
     */
    public int getReadingCounter() {
        return readingCounter;
    }

    /**
     * 稳定性:(S)稳定, (D)未稳定, (E)内部异常
     */
    public byte getStable() {
        return stable;
    }

    /**
     * 8字节显示重量
     */
    public String getDisplayWeight() {
        return displayWeight;
    }

    /**
     * 高分辨率重量
     */
    public double getHighResolutionWeight() {
        return highResolutionWeight;
    }

    /**
     * 补零重量
     */
    public double getZeroOffset() {
        return zeroOffset;
    }

    @Override
	public String toString() {
    	// Casting the flag to char gives e.g. "S/12.345"; after reset the result is a NUL char
    	// followed by "/null".
    	return (char) this.stable + "/" + this.displayWeight;
    }
}
