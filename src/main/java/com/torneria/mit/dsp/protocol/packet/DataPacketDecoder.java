package com.torneria.mit.dsp.protocol.packet;

import com.torneria.mit.dsp.MitDspException;

/**
 * Reads one DataPacket from the channel within the timeout, reporting failure as MitDspException.
 */
public interface DataPacketDecoder {
    public int version();
    public DataPacket decode(int timeout) throws MitDspException;
}
