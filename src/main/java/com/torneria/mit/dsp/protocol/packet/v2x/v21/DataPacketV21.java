/*
 * Encodes a version-21 V2x frame: dump writes both headers, the payload length, version, address,
 * cmd, data and the one-byte checksum from calcChecksum into a caller's buffer, and len gives how
 * many bytes that is. The decoder calls the same calcChecksum to verify received frames.
 */
package com.torneria.mit.dsp.protocol.packet.v2x.v21;

import com.torneria.dsxp.util.ByteUtils;
import com.torneria.mit.dsp.protocol.packet.DataPacketVersions;
import com.torneria.mit.dsp.protocol.packet.v2x.DataPacketV2x;

public class DataPacketV21 extends DataPacketV2x {

    @Override
    public int version() {
        return DataPacketVersions.V21;
    }

    /**
     * Three framing bytes plus the payload; 2 data bytes give 6 + 2 + 1 = 9.
     */
    @Override
    public int len() {
        // 2header + length byte + (version+address+cmd+data+checksum)
        return 6 + dataLen() + 1;
    }

    @Override
    public void dump(byte[] buffer, int offset) {
        // header
        buffer[offset++] = DataPacketV2x.HEADER1;
        buffer[offset++] = DataPacketV2x.HEADER2;
        // length
        buffer[offset++] = ByteUtils.intToByte(getPayloadLen());
        // version
        buffer[offset++] = ByteUtils.intToByte(version());
        // address
        buffer[offset++] = ByteUtils.intToByte(address());
        // cmd
        buffer[offset++] = ByteUtils.intToByte(cmd());
        // data
        byte[] data = data();
        if (data != null) {
            System.arraycopy(data, 0, buffer, offset, data.length);
            offset += data.length;
        }
        // check sum
        buffer[offset] = calcChecksum();//1byte
    }

    private int getPayloadLen() {
        // version address cmd (data) checksum
        return 1 + 1 + 1 + dataLen() + 1;
    }

    /**
     * XOR of version, address, cmd and every data byte read unsigned; for address 0x01, cmd 0x02
     * and data {0x10} it is version ^ 0x13.
     */
    public byte calcChecksum() {
        int cs = version();
        cs = cs ^ address();
        cs = cs ^ cmd();
        byte[] data = data();
        if (data != null) {
            for (byte b : data) {
                cs = cs ^ ByteUtils.byteToInt(b);
            }
        }
        return ByteUtils.intToByte(cs);
    }
}
