/*
 * Pools content objects in one FIFO queue per concrete class. Queues are created on the first put
 * for a class. get(clazz) removes and returns the oldest pooled instance of exactly that class, or
 * null when nothing is pooled. Callers reuse a returned object only after it was reset through
 * invalid().
 */
package com.torneria.mit.dsp.protocol.packet.content;

import com.torneria.dsxp.util.MapUtils;

import java.util.LinkedList;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataPacketContentCache {
    private static final Logger log = LoggerFactory.getLogger(DataPacketContentCache.class);
    public static final int CACHE_SIZE = 100;

    static class CacheQueue extends LinkedList<DataPacketContent> {
        public void put(DataPacketContent content) {
            // The check is strictly greater than, so a queue grows to CACHE_SIZE + 1 = 101
            // entries: at size 100 the put still succeeds, and at 101 it is dropped.
            if (size() > CACHE_SIZE) {
                log.debug("Discard(Full) cache object:{}", content);
                return;
            }

            if (!offer(content)) {
                log.debug("Discard(Offer failed) cache object:{}", content);
            }
        }

        public DataPacketContent get() {
            return poll();
        }
    }

    private final Map<Class<? extends DataPacketContent>, CacheQueue> cacheQueueTable = MapUtils.newHashMap();

    public void put(DataPacketContent content) {
        // The key is the exact runtime class, so a FastPickupEslLightingCtlParam is never returned
        // by get(FastPickupEslOperationParam.class).
        Class<? extends DataPacketContent> clazz = content.getClass();
        CacheQueue cacheQueue = cacheQueueTable.get(clazz);
        if (cacheQueue == null) {
            cacheQueue = new CacheQueue();
            cacheQueueTable.put(clazz, cacheQueue);
        }
        cacheQueue.put(content);
    }

    @SuppressWarnings("unchecked")
    public <T extends DataPacketContent> T get(Class<T> clazz) {
        CacheQueue cacheQueue = cacheQueueTable.get(clazz);
        if (cacheQueue == null) {
            return null;
        }
        // The cast holds because each queue only receives objects whose runtime class is its key.
        // poll() yields null when the queue is empty.
        return (T) cacheQueue.get();
    }
}
