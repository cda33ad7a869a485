/*
 * Operation parameters preset to the LIGHTING_CTL opcode, carrying colour, position, light mask,
 * timing and a list of target addresses. dump() replaces the parent's layout: it never writes
 * opContent. Instead it lays out a fixed 22-byte block written with SmallEndianByteUtils, followed
 * by one byte per address. reset() also restores the opcode through the parent, so a pooled
 * instance still carries LIGHTING_CTL when it is reused.
 */
package com.torneria.mit.dsp.protocol.packet.content.esl;

import com.torneria.dsxp.util.ByteUtils;
import com.torneria.dsxp.util.SmallEndianByteUtils;
import com.torneria.mit.dsp.protocol.constants.FastPickupEslOperations;
import com.torneria.mit.dsp.protocol.packet.content.DataPacketContentCache;

public class FastPickupEslLightingCtlParam extends FastPickupEslOperationParam {
    private int color;
    private int pos;
    private int lightMask;
    private int duration;
    private int onTime;
    private int offTime;
    private int[] addresses;

    public FastPickupEslLightingCtlParam(DataPacketContentCache cache) {
        super(cache);
        // Same value the parent's reset() restores, so fresh and recycled objects agree.
        setOpCode(FastPickupEslOperations.LIGHTING_CTL);
    }

    @Override
    public void reset() {
        // Clears opContent and puts the opcode back to LIGHTING_CTL before the local fields are
        // zeroed.
        super.reset();
        color = 0;
        pos = 0;
        lightMask = 0;
        duration = 0;
        onTime = 0;
        offTime = 0;
        addresses = null;
    }

    @Override
    public byte[] dump() {
        int addressesLen = addresses == null? 0 : addresses.length;
        // Fixed part is 2+4+4+4+4+2+2 = 22 bytes. With three addresses the result is 25 bytes, and
        // the addresses sit at offsets 22, 23 and 24.
        int len = 2 + 4 + 4 + 4 + 4 + 2 + 2 + addressesLen;
        byte[] res = new byte[len];
        int offset = 0;
        SmallEndianByteUtils.intToBytes(getOpCode(), res, offset, 2);
        offset += 2;
        SmallEndianByteUtils.intToBytes(color, res, offset, 4);
        offset += 4;
        SmallEndianByteUtils.intToBytes(pos, res, offset, 4);
        offset += 4;
        SmallEndianByteUtils.intToBytes(lightMask, res, offset, 4);
        offset += 4;
        SmallEndianByteUtils.intToBytes(duration, res, offset, 4);
        offset += 4;
        // onTime and offTime get 2 bytes each, unlike the 4-byte fields before them. They occupy
        // offsets 18-19 and 20-21.
        SmallEndianByteUtils.intToBytes(onTime, res, offset, 2);
        offset += 2;
        SmallEndianByteUtils.intToBytes(offTime, res, offset, 2);
        offset += 2;
        if (addressesLen > 0) {
            for (int addr : addresses) {
                // Each address takes exactly one byte, which matches the addressesLen bytes
                // reserved in len.
                res[offset++] = ByteUtils.intToByte(addr);
            }
        }
        return res;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public int getLightMask() {
        return lightMask;
    }

    public void setLightMask(int lightMask) {
        this.lightMask = lightMask;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getOnTime() {
        return onTime;
    }

    public void setOnTime(int onTime) {
        this.onTime = onTime;
    }

    public int getOffTime() {
        return offTime;
    }

    public void setOffTime(int offTime) {
        this.offTime = offTime;
    }

    public int[] getAddresses() {
        return addresses;
    }

    public void setAddresses(int[] addresses) {
        // The array is kept by reference, so changes the caller makes to it before dump() show up
        // in the output.
        this.addresses = addresses;
    }
}
