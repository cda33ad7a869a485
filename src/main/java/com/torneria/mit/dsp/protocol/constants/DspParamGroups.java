/*
 * Holds one parameter-group code, E_LABEL, with value 0x0020.
 */
package com.torneria.mit.dsp.protocol.constants;

public class DspParamGroups {
    public static final int E_LABEL = 0x0020;
}
