/*
 * Common shape of a versioned protocol packet: an address, a command code and a data payload, with
 * lengths and dumps to a byte array, either into a caller's buffer at an offset or as a new array.
 */
package com.torneria.mit.dsp.protocol.packet;

public interface DataPacket {
    public int version();
    public int address();
    public void address(int address);
    public int cmd();
    public void cmd(int cmd);
    public void data(byte[] data);
    public byte[] data();
    public int dataLen();
    public int len();
    public void dump(byte[] target, int offset);
    public byte[] dump();
}
