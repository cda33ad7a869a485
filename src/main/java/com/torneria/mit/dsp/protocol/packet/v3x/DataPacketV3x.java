package com.torneria.mit.dsp.protocol.packet.v3x;

import com.torneria.mit.dsp.protocol.packet.DataPacket;

/**
 * Common fields of the V3x packets. A frame starts with 0x02, as V2x does, then a second header
 * of its own, so a V2x parser rejects a V3x frame at its second byte and the reverse. The data
 * array is kept as given, without a copy, and may be null.
 */
public abstract class DataPacketV3x implements DataPacket {
    public static final byte HEADER1 = 0x02;
    public static final byte HEADER2 = (byte) 0xBB;

    private int address;
    private int cmd;
    private byte[] data;

    @Override
    public int address() {
        return address;
    }

    @Override
    public void address(int address) {
        this.address = address;
    }

    @Override
    public int cmd() {
        return cmd;
    }

    @Override
    public void cmd(int cmd) {
        this.cmd = cmd;
    }

    @Override
    public byte[] data() {
        return data;
    }

    @Override
    public void data(byte[] data) {
        this.data = data;
    }

    @Override
    public int dataLen() {
        return data == null ? 0 : data.length;
    }

    @Override
    public byte[] dump() {
        byte[] res = new byte[len()];
        dump(res, 0);
        return res;
    }
}
