/*
 * Overload, underload and display-rounding checks for gross weights.
 */
package com.torneria.mit.dsp.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class WeightUtils {

    public static final double INVALID_WEIGHT = -Double.MAX_VALUE;

    public static boolean isOverload(double gross, double capacity){
        return gross > capacity;
    }

    public static boolean isUnderLoad(double gross, double increment){
        // An increment of 0.01 puts the limit at -0.2, and a gross exactly at the limit counts as
        // underload.
        double min = increment * -20;
        return gross <= min;
    }

    public static BigDecimal asDisplayWeight(double weight, double inc, int decimals) {
        // Rounds to a multiple of inc, with an exact half going down: with inc 2, 7.5 becomes 8
        // and 7 becomes 6.
        int incCount = (int) (weight / inc);
        double tail = weight % inc;
        if(tail > inc / 2){
            incCount++;
        }
        double displayWeight = incCount * inc;
        return BigDecimal.valueOf(displayWeight).setScale(decimals, RoundingMode.HALF_UP);
    }
}
