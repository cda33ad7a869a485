/*
 * Contract for protocol values that encode themselves to bytes via `dump`.
 */
package com.torneria.mit.dsp.protocol.packet.content.type;

public interface DspDataType {
    byte[] dump();
}
