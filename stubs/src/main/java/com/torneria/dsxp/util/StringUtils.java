// Stand-in for the host platform's StringUtils: only the members this plug-in calls.
package com.torneria.dsxp.util;

public class StringUtils {

    private StringUtils() {
    }

    /** Null, empty or whitespace only. */
    public static boolean isBlank(String str) {
        return str == null || str.isBlank();
    }

    /** Null-safe; two nulls are equal. */
    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** True when value equals one of the candidates; a null value never matches. */
    public static boolean in(String value, boolean ignoreCase, String... candidates) {
        if (value == null || candidates == null) {
            return false;
        }
        for (String candidate : candidates) {
            if (ignoreCase ? value.equalsIgnoreCase(candidate) : value.equals(candidate)) {
                return true;
            }
        }
        return false;
    }
}
