// Stand-in for the host platform's DecimalUtils: only the members this plug-in calls.
package com.torneria.dsxp.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DecimalUtils {
    public static final BigDecimal ONE = BigDecimal.ONE;
    public static final BigDecimal TWO = BigDecimal.valueOf(2);
    public static final BigDecimal THOUSAND = BigDecimal.valueOf(1000);

    private DecimalUtils() {
    }

    public static double doubleValue(BigDecimal value, double def) {
        return value == null ? def : value.doubleValue();
    }

    public static String toString(BigDecimal value) {
        return value == null ? "null" : value.toPlainString();
    }

    /** Rounded half-up to scale decimals; null gives "". */
    public static String toString(BigDecimal value, int scale) {
        return value == null ? "" : value.setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /** A null operand counts as zero. */
    public static BigDecimal add(BigDecimal a, BigDecimal b) {
        return a == null ? b : b == null ? a : a.add(b);
    }

    /** a - b; null when either is null, since the difference is then unknown. */
    public static BigDecimal subtract(BigDecimal a, BigDecimal b) {
        return a == null || b == null ? null : a.subtract(b);
    }

    /** Compares by value, so 0.00 is zero; null is not. */
    public static boolean isZero(BigDecimal value) {
        return value != null && value.signum() == 0;
    }

    public static boolean isNegative(BigDecimal value) {
        return value != null && value.signum() < 0;
    }

    public static boolean isNullOrZero(BigDecimal value) {
        return value == null || value.signum() == 0;
    }

    /** -1, 0 or 1. */
    public static int compare(BigDecimal a, BigDecimal b) {
        return Integer.signum(a.compareTo(b));
    }

    /** Null for NaN and infinities. */
    public static BigDecimal parse(double value) {
        return Double.isNaN(value) || Double.isInfinite(value) ? null : BigDecimal.valueOf(value);
    }
}
