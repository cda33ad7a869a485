/*
 * Exposes the two cluster modes as prebuilt DspInt instances: 0 for SINGLE and 1 for
 * MULTI_CONTINUOUS.
 */
package com.torneria.mit.dsp.protocol.constants;

import com.torneria.mit.dsp.protocol.packet.content.type.DspInt;

public class SensorClusterModes {

    public static final DspInt SINGLE = DspInt.valueOf(0);
    public static final DspInt MULTI_CONTINUOUS = DspInt.valueOf(1);

}
