// Stand-in for the host platform's PacketCounter: only the members this plug-in calls.
package com.torneria.dsxp.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts consecutive failed packet exchanges; a success resets the count. Thread-safe.
 */
public class PacketCounter {
    private final AtomicInteger continuousErrors = new AtomicInteger();

    public void updateCount(boolean success) {
        if (success) {
            continuousErrors.set(0);
        } else {
            continuousErrors.incrementAndGet();
        }
    }

    /** True once at least n failures in a row have been counted since the last success. */
    public boolean isOffline(int n) {
        return continuousErrors.get() >= n;
    }

    public boolean isOnline(int n) {
        return !isOffline(n);
    }
}
