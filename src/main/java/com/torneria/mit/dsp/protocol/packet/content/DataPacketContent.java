/*
 * Packet content; invalid() signals that its holder is finished with it.
 */
package com.torneria.mit.dsp.protocol.packet.content;

public interface DataPacketContent {
    public void invalid();
}
