/*
 * Defines the accepted host mode strings and checks a mode against them: "none" and "weight_count"
 * pass, "weight" is logged as deprecated and rejected, and null or any other value is rejected.
 */
package com.torneria.mit.dsp.worker.dau.wt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HostModes {

    private final static Logger log = LoggerFactory.getLogger(HostModes.class);

    /**
     * 不启用任何动态托盘模式。
     */
    public final static String NONE = "none";
    public final static String WEIGHT = "weight";
    public final static String WEIGHT_COUNT = "weight_count";

    public static boolean isValidMode(String mode) {
        if (mode == null) {
            return false;
        }

        // Matching is exact and case-sensitive, because a switch on String compares with equals.
        switch (mode) {
            case NONE:
                return true;
            case WEIGHT:
                log.warn("Deprecated host_mode:[{}]", mode);
                return false;
            case WEIGHT_COUNT:
                return true;
            default:
                return false;
        }
    }
}
