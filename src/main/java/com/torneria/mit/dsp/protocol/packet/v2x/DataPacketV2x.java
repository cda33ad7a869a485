package com.torneria.mit.dsp.protocol.packet.v2x;

import com.torneria.mit.dsp.protocol.packet.DataPacket;

/**
 * Common fields of the V2x packets. A frame starts with 0x02 then HEADER2; the subclasses write
 * the rest and each has its own checksum. The data array is kept as given, without a copy, and
 * may be null.
 */
public abstract class DataPacketV2x implements DataPacket {
    public static final byte HEADER1 = 0x02;
    public static final byte HEADER2 = (byte) 0xAA;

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
