/*
 * Hands out reusable packet objects, one per command code for each thread, built by the subclass's
 * newPacket() on first request. Every call clears address and data and sets cmd, so a second
 * request for the same cmd on the same thread returns the same object, wiped. The caller must be
 * finished with the earlier packet before asking again.
 */
package com.torneria.mit.dsp.protocol.packet;

import java.util.HashMap;

public abstract class DataPacketCache<T extends DataPacket> {
    private class ThreadCache extends HashMap<Integer, T> {
        public T createPacket(int cmd) {
            T res = get(cmd);
            if (res == null) {
                res = newPacket();
                put(cmd, res);
            }
            res.cmd(cmd);
            res.address(0);
            res.data(null);
            return res;
        }
    }

    /**
     * Each thread lazily gets its own map, so threads never share packet instances.
     */
    private final ThreadLocal<ThreadCache> threadLocalCache = new ThreadLocal<>();

    public synchronized T createPacket(int cmd) {
        ThreadCache cache = threadLocalCache.get();
        if (cache == null) {
            cache = new ThreadCache();
            threadLocalCache.set(cache);
        }
        return cache.createPacket(cmd);
    }

    public abstract T newPacket();
}
