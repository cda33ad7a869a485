/*
 * Accepts 0, 1 or 2 decimal places and, with a warning, substitutes a caller-supplied default for
 * anything else.
 */
package com.torneria.mit.dsp.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ESLDecimalPlaces {
    private static final Logger log = LoggerFactory.getLogger(ESLDecimalPlaces.class);

    public static final int NONE = 0;
    public static final int ONE = 1;
    public static final int TWO = 2;

    public static boolean isValidPlaces(int places){
        switch (places){
            case NONE:
            case ONE:
            case TWO:
                return true;
            default:
                return false;
        }
    }

    /**
     * For example, places 3 with defVal 2 logs a warning and returns 2; defVal itself is returned
     * without being checked.
     */
    public static int getOrDefault(int places,int defVal) {
        if(isValidPlaces(places)){
            return places;
        }
        log.warn("Invalid decimal places[{}], use default[{}]",places, defVal);
        return defVal;
    }

}
