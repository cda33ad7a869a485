/*
 * Maps a protocol version number to a new decoder bound to the given data channel. Each call
 * constructs a fresh decoder, and nothing is cached or reused here.
 */
package com.torneria.mit.dsp.protocol.packet.factory;

import com.torneria.dsxp.driver.simple.conn.DataChannelConnection;
import com.torneria.dsxp.util.SmallEndianByteUtils;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.packet.DataPacketDecoder;
import com.torneria.mit.dsp.protocol.packet.DataPacketVersions;
import com.torneria.mit.dsp.protocol.packet.v2x.v21.DataPacketV21Decoder;
import com.torneria.mit.dsp.protocol.packet.v2x.v22.DataPacketV22Decoder;
import com.torneria.mit.dsp.protocol.packet.v2x.v23.DataPacketV23Decoder;
import com.torneria.mit.dsp.protocol.packet.v3x.v33.DataPacketV33Decoder;

public class DataPacketDecoderFactory {

    /**
     * 新创建一个Decoder实例
     *
     * @param protocolVersion 要解析的协议版本
     * @param dataChannel 关联的数据通道
     * @return 创建后的decoder,不需要复用!每次都new
     * @throws MitDspException 错误的协议版本不支持
     */
    public static DataPacketDecoder createDecoder(int protocolVersion, DataChannelConnection dataChannel) throws MitDspException {
        // Exact match on the version constants: V21, V22 and V23 each get their own decoder class,
        // and V33 is the only V3x version handled. Any other value, including other members of
        // those families, goes to default.
        switch (protocolVersion) {
        case DataPacketVersions.V21:
            return new DataPacketV21Decoder(dataChannel);
        case DataPacketVersions.V22:
            return new DataPacketV22Decoder(dataChannel);
        case DataPacketVersions.V23:
            return new DataPacketV23Decoder(dataChannel);
        case DataPacketVersions.V33:
            return new DataPacketV33Decoder(dataChannel);
        default:
            // Formats the version with SmallEndianByteUtils.intHex, whereas the other factories
            // use ByteUtils.byteHex.
            throw new MitDspException("can not find decoder for version:" + SmallEndianByteUtils.intHex(protocolVersion));
        }
    }

}
