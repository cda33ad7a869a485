/*
 * Poolable content that fills its fields by parsing a byte array from a start offset, declared to
 * fail with MitDspException.
 */
package com.torneria.mit.dsp.protocol.packet.content;

import com.torneria.mit.dsp.MitDspException;

public abstract class SlaverDataPacketContent extends AbstractDataPacketContent {
    public SlaverDataPacketContent(DataPacketContentCache cache) {
        super(cache);
    }

    public abstract void parse(byte[] data, int pos) throws MitDspException;
}
