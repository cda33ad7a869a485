// Stand-in for the host platform's ThreadUtils: only the members this plug-in calls.
package com.torneria.dsxp.util;

public class ThreadUtils {

    private ThreadUtils() {
    }

    /** Sleeps; an interrupt ends the sleep early and stays flagged on the thread. */
    public static void sleepMs(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
