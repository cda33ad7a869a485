/*
 * Creates protocol packets by delegating to one static cache per supported version. createPacket
 * picks the cache by exact version match and lets it produce a packet for the given command. Each
 * cache is an anonymous subclass whose newPacket supplies the concrete packet type. Because the
 * caches are static, all threads share them, unlike the per-thread content cache.
 */
package com.torneria.mit.dsp.protocol.packet.factory;

import com.torneria.dsxp.util.ByteUtils;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.packet.DataPacket;
import com.torneria.mit.dsp.protocol.packet.DataPacketCache;
import com.torneria.mit.dsp.protocol.packet.DataPacketVersions;
import com.torneria.mit.dsp.protocol.packet.v2x.v21.DataPacketV21;
import com.torneria.mit.dsp.protocol.packet.v2x.v22.DataPacketV22;
import com.torneria.mit.dsp.protocol.packet.v2x.v23.DataPacketV23;
import com.torneria.mit.dsp.protocol.packet.v3x.DataPacketV3xCache;
import com.torneria.mit.dsp.protocol.packet.v3x.v33.DataPacketV33;

public class DataPacketFactory {

    /**
     * Public and non-final, so any code can replace a cache; createPacket reads the current field
     * on each call.
     */
    public static DataPacketCache<DataPacketV21> v21Cache = new DataPacketCache<DataPacketV21>() {

        @Override
        public DataPacketV21 newPacket() {
            return new DataPacketV21();
        }
    };

    public static DataPacketCache<DataPacketV22> v22Cache = new DataPacketCache<DataPacketV22>() {

        @Override
        public DataPacketV22 newPacket() {
            return new DataPacketV22();
        }
    };

    public static DataPacketCache<DataPacketV23> v23Cache = new DataPacketCache<DataPacketV23>() {

        @Override
        public DataPacketV23 newPacket() {
            return new DataPacketV23();
        }
    };

    /**
     * V33 uses the DataPacketV3xCache subclass, while the V2x versions use the plain
     * DataPacketCache.
     */
    public static DataPacketCache<DataPacketV33> v33Cache = new DataPacketV3xCache<DataPacketV33>() {

        @Override
        public DataPacketV33 newPacket() {
            return new DataPacketV33();
        }
    };

    /**
     * version selects the cache by its byte value, and cmd goes to that cache without any
     * check here. Unsupported versions throw, with the version shown in hex.
     */
    public static DataPacket createPacket(int version, int cmd) throws MitDspException {
        // Supports the same four versions as DataPacketDecoderFactory.createDecoder, so every
        // version accepted there also has a packet type here.
        switch (version) {
        case DataPacketVersions.V21:
            return v21Cache.createPacket(cmd);
        case DataPacketVersions.V22:
            return v22Cache.createPacket(cmd);
        case DataPacketVersions.V23:
            return v23Cache.createPacket(cmd);
        case DataPacketVersions.V33:
            return v33Cache.createPacket(cmd);
        default:
            throw new MitDspException("Can not create packet with version:" + ByteUtils.byteHex(version));
        }
    }
    
}
