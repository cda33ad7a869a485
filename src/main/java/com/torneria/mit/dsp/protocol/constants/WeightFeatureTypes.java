/*
 * Lists weight feature type codes as plain ints. Codes 0x01 to 0x07 form one run, DO_TARE and
 * DO_ZERO sit at 0x41 and 0x43, and 0xFF closes the list. This DO_ZERO (0x43) has a different
 * value from DspCommands.V2x.DO_ZERO (0x7a).
 */
package com.torneria.mit.dsp.protocol.constants;

public class WeightFeatureTypes {

    public static final int UNKNOWN = 0x00;
    public static final int BEFORE_DYNAMIC = 0x01;
    public static final int AFTER_DYNAMIC = 0x02;
    public static final int HIGH_RESOLUTION_PEAK = 0x03;
    public static final int DISPLAY_WEIGHT_PEAK = 0x04;
    public static final int BEFORE_STABILITY = 0x05;
    public static final int AFTER_STABILITY = 0x06;
    public static final int HALF_AFTER_STABILITY = 0x07;
    public static final int DO_TARE = 0x41;
    public static final int DO_ZERO = 0x43;
    public static final int WEIGHT_UPDATE_RECORD = 0xFF;

}
