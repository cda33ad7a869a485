// Stand-in for the host platform's typed property reads: a missing or unreadable value gives the default.
package com.torneria.dsxp.util;

import com.torneria.dsxp.define.DsxpNodeDefinitionProps;

import java.math.BigDecimal;

public final class DeviceDefinitionUtils {
    private DeviceDefinitionUtils() {
    }

    public static String getStr(DsxpNodeDefinitionProps props, String key, String def) {
        String value = props.get(key);
        return value == null ? def : value;
    }

    public static int getInt(DsxpNodeDefinitionProps props, String key, int def) {
        try {
            return Integer.parseInt(props.get(key).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static double getDouble(DsxpNodeDefinitionProps props, String key, double def) {
        try {
            return Double.parseDouble(props.get(key).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static boolean getBool(DsxpNodeDefinitionProps props, String key, boolean def) {
        String value = props.get(key);
        if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
            return Boolean.parseBoolean(value);
        }
        return def;
    }

    public static BigDecimal getDecimal(DsxpNodeDefinitionProps props, String key, BigDecimal def) {
        try {
            return new BigDecimal(props.get(key).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static void setPropsIfAbsent(DsxpNodeDefinitionProps props, String key, String value) {
        props.putIfAbsent(key, value);
    }
}
