/*
 * Decodes one version-21 frame per decode call: the inherited pretreatment fills a reused buffer,
 * the version byte is checked, the factory creates a packet for the cmd, and data and checksum are
 * cut from fixed offsets and checked against DataPacketV21.calcChecksum. Channel, version and
 * checksum failures surface as MitDspException.
 */
package com.torneria.mit.dsp.protocol.packet.v2x.v21;

import com.torneria.dsxp.driver.simple.conn.DataChannelConnection;
import com.torneria.dsxp.util.ByteUtils;
import com.torneria.dsxp.util.ExceptionUtils;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.packet.DataPacket;
import com.torneria.mit.dsp.protocol.packet.DataPacketVersions;
import com.torneria.mit.dsp.protocol.packet.factory.DataPacketFactory;
import com.torneria.mit.dsp.protocol.packet.v2x.DataPacketV2xDecoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataPacketV21Decoder extends DataPacketV2xDecoder {
    private static final Logger log = LoggerFactory.getLogger(DataPacketV21Decoder.class);
    /**
     * Shared by every decode call, so calls must not overlap; data is copied into a fresh array,
     * so returned packets do not change on the next decode.
     */
    private final byte[] buf = new byte[1024 * 10];
    private final DataChannelConnection dataChannel;

    public DataPacketV21Decoder(DataChannelConnection dataChannel) {
        this.dataChannel = dataChannel;
    }

    @Override
    public DataPacket decode(int timeout) throws MitDspException {
        int len;
        try {
            // Any exception from reading the frame is rewrapped, keeping only its message.
            len = pretreatment(dataChannel, timeout, buf);
        } catch (Exception e) {
            throw new MitDspException(ExceptionUtils.getMessage(e));
        }
        // version
        int version = ByteUtils.byteToInt(buf[3]);
        if (version != DataPacketVersions.V21) {
            throw new MitDspException("Can not resolve data packet version:" + ByteUtils.byteHex(version));
        }
        // address
        int address = ByteUtils.byteToInt(buf[4]);
        // cmd
        int cmd = ByteUtils.byteToInt(buf[5]);
        // init packet & copy data
        DataPacketV21 packet = (DataPacketV21) DataPacketFactory.createPacket(DataPacketVersions.V21, cmd);
        packet.address(address);
        packet.cmd(cmd);
        // data
        byte[] data = new byte[len - 3 - 1];//版本1字节，地址1字节，指令1字节，校验1字节
        System.arraycopy(buf, 6, data, 0, data.length);
        packet.data(data);

        // Last payload byte, at 3 + len - 1, so buf[8] when len is 6.
        byte checksum = buf[len + 2];
        // calc checksum
        byte expectedChecksum = packet.calcChecksum();
        if (checksum != expectedChecksum) {
            throw new MitDspException("Invalid checksum [" + ByteUtils.byteHex(buf, 0, len + 3) + "],expected [" + ByteUtils.byteHex(expectedChecksum) + "]");
        }
        printLog(buf, len + 3);
        return packet;
    }

    private void printLog(byte[] bytes, int len) {
        // Skips hex formatting unless trace is on.
        if (!log.isTraceEnabled()) return;
        log.trace("[{}] <<< [{}]", dataChannel, ByteUtils.byteHex(bytes, 0, len));
    }

    @Override
    public int version() {
        return DataPacketVersions.V21;
    }


}
