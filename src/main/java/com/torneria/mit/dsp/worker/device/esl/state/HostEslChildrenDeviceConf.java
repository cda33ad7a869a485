/*
 * Settable configuration for child sensor devices: cluster mode, starting tracker address and
 * tracker count, plus an applied marker. The defaults are single mode, address 0x00, one tracker
 * and not applied.
 */
package com.torneria.mit.dsp.worker.device.esl.state;

import com.torneria.mit.dsp.protocol.constants.SensorClusterModes;
import com.torneria.mit.dsp.protocol.packet.content.type.DspInt;

import lombok.Getter;
import lombok.Setter;

public class HostEslChildrenDeviceConf
{
    @Getter
    @Setter
    private DspInt sensorClusterMode = SensorClusterModes.SINGLE;

    @Getter
    @Setter
    private int trackerBeginAddr = 0x00;

    @Getter
    @Setter
    private int trackerCount = 1;

    @Getter
    @Setter
    private boolean applied = false;

}
