package com.torneria.mit.dsp.util;

import com.torneria.mit.dsp.protocol.constants.DiscreteIOMetadata;

public class DiscreteIoUtils {

    /**
     * Writes bit pos of pinState into pinStates[pos] as PIN_STATE_HIGH or PIN_STATE_LOW for every pos
     * (0 to 31, bounded by the array) whose mask bit is set. Slots with a clear mask bit keep their
     * value; no reverse is applied here.
     */
    public static void parsePinState(int pinState, int mask, int[] pinStates) {
        int count = Math.min(32, pinStates.length);
        for (int pos = 0; pos < count; pos++) {
            if (((mask >>> pos) & 1) == 0) {
                continue;
            }
            pinStates[pos] = ((pinState >>> pos) & 1) == 1
                    ? DiscreteIOMetadata.PIN_STATE_HIGH
                    : DiscreteIOMetadata.PIN_STATE_LOW;
        }
    }
}
