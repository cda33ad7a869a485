package com.torneria.mit.dsp.protocol.packet.v3x;

import com.torneria.mit.dsp.protocol.packet.DataPacketCache;

/**
 * Packet cache for the V3x versions. A V3x packet holds no state beyond cmd, address and data,
 * which the plain cache already resets on every createPacket, so nothing is added here.
 */
public abstract class DataPacketV3xCache<T extends DataPacketV3x> extends DataPacketCache<T> {
}
