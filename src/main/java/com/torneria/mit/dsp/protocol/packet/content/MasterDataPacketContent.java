/*
 * Poolable content that renders itself as a byte array through dump().
 */
package com.torneria.mit.dsp.protocol.packet.content;

public abstract class MasterDataPacketContent extends AbstractDataPacketContent {
    public MasterDataPacketContent(DataPacketContentCache cache) {
        super(cache);
    }

    public abstract byte[] dump();
}
