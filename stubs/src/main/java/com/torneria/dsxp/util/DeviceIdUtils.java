// Stand-in for the host platform's DeviceIdUtils: only the members this plug-in calls.
package com.torneria.dsxp.util;

public class DeviceIdUtils {

    private DeviceIdUtils() {
    }

    /**
     * The text after the last '/' (the whole id when there is none) as a decimal int, or
     * defaultValue when the id is null or the tail is not a number.
     */
    public static int getTailIdAsInt(String deviceId, int defaultValue) {
        if (deviceId == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(deviceId.substring(deviceId.lastIndexOf('/') + 1).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
