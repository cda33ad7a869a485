/*
 * Builds an init value by OR-ing flag bits, with light as 1 and mute as 2. Both flags give 3,
 * light alone gives 1, mute alone gives 2, and neither gives 0.
 */
package com.torneria.mit.dsp.protocol.constants;

public class PickupModeInitParams {

    public static final int LIGHT = 1;
    public static final int MUTE = 2;

    public static int getParam(boolean light, boolean mute) {
        int val = 0;
        if (light) {
            val |= LIGHT;
        }
        if (mute) {
            val |= MUTE;
        }
        return val;
    }

}
