/*
 * Gives the host mode values as plain ints from 0 to 2.
 */
package com.torneria.mit.dsp.protocol.constants;

public class HostModeCodes {

    public static final int NONE = 0;
    public static final int WEIGHT = 1;
    public static final int WEIGHT_COUNTING = 2;

}
