/*
 * Encodes a version-23 V2x frame whose three checksum bytes are a Modbus CRC over version,
 * address, cmd and data followed by one XOR byte. dump writes headers, payload length, fields,
 * data and calcChecksum's bytes; len is 3 framing bytes plus getPayloadLen().
 */
package com.torneria.mit.dsp.protocol.packet.v2x.v23;

import com.torneria.dsxp.util.ByteUtils;
import com.torneria.dsxp.util.SmallEndianByteUtils;
import com.torneria.mit.dsp.protocol.packet.DataPacketVersions;
import com.torneria.mit.dsp.protocol.packet.v2x.DataPacketV2x;
import com.torneria.mit.dsp.util.CrcUtils;

public class DataPacketV23 extends DataPacketV2x {

    @Override
    public int version() {
        return DataPacketVersions.V23;
    }

    @Override
    public int len() {
        // 2header + length byte + (version+address+cmd+data+checksum)
        return 3 + getPayloadLen();
    }

    /**
     * 6 bytes plus data; 2 data bytes give 8, so a frame of 11.
     */
    private int getPayloadLen() {
        // version address cmd (data) checksum
        return 1 + 1 + 1 + dataLen() + 3;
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
        byte[] checksum = calcChecksum();
        System.arraycopy(checksum, 0, buffer, offset, checksum.length);
    }

    public byte[] calcChecksum() {
        int version = version();
        int address = address();
        int cmd = cmd();
        byte[] data = data();

        // One int per CRC input byte: version, address, cmd, then data masked to 0..255.
        int[] crcData = new int[3 + (data == null ? 0 : data.length)];
        int dataIdx = 0;
        crcData[dataIdx++] = version;
        crcData[dataIdx++] = address;
        crcData[dataIdx++] = cmd;

        // xor data
        int cs2 = version;
        cs2 = cs2 ^ address;
        cs2 = cs2 ^ cmd;
        if (data != null) {
            for (byte b : data) {
                crcData[dataIdx++] = b & 0xff;
                // b is sign-extended, but only the low byte of cs2 is kept, which matches XOR of
                // unsigned bytes.
                cs2 = cs2 ^ b;
            }
        }

        // Only the first two bytes of the converted CRC are used, as checksum bytes 0 and 1.
        byte[] cs1 = SmallEndianByteUtils.intToBytes(CrcUtils.calcModbusCrc(crcData));
        cs2 = cs2 ^ cs1[0];
        cs2 = cs2 ^ cs1[1];

        byte[] checksum = new byte[3];
        checksum[0] = cs1[0];
        checksum[1] = cs1[1];
        // XOR of every payload byte before it, CRC bytes included, so the payload from version
        // through this byte XORs to 0.
        checksum[2] = (byte) (cs2 & 0xff);

        return checksum;
    }
}
