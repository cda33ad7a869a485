package com.torneria.mit.dsp.protocol.packet;

import com.torneria.mit.dsp.MitDspException;

/**
 * Builds a DataPacket for a cmd, reporting failure as MitDspException.
 */
public interface DataPacketDecoder {
    public int version();
    public DataPacket decode(int cmd) throws MitDspException;
}
