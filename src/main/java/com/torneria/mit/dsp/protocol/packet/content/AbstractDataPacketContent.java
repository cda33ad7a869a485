/*
 * Base for poolable content. invalid() clears the fields through reset() and, when a cache was
 * supplied, hands the object back to it for reuse.
 */
package com.torneria.mit.dsp.protocol.packet.content;

public abstract class AbstractDataPacketContent implements DataPacketContent {
    private final DataPacketContentCache cache;

    public AbstractDataPacketContent(DataPacketContentCache cache) {
        this.cache = cache;
    }

    public abstract void reset();

    @Override
    public void invalid() {
        // Reset runs before the object re-enters the pool, so a later get() never sees old fields.
        reset();
        if (cache == null) {
            return;
        }
        cache.put(this);
    }
}
