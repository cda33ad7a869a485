/*
 * Holds one operation code, LIGHTING_CTL, with value 0x5801.
 */
package com.torneria.mit.dsp.protocol.constants;

public class FastPickupEslOperations {
    public static final int LIGHTING_CTL = 0x5801;
}
