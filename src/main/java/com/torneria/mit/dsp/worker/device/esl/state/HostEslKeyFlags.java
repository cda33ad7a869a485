/*
 * Reads key state bits delivered as DspBits.
 */
package com.torneria.mit.dsp.worker.device.esl.state;

import com.torneria.dsxp.util.SmallEndianByteUtils;
import com.torneria.mit.dsp.protocol.packet.content.type.DspBits;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class HostEslKeyFlags
{
    /**
     * Takes the mask and value from the bits and logs both as hex at trace level. It stores
     * neither, so no state changes after a call.
     */
    public void parse(DspBits bits)
    {
        int mask = bits.getMask();
        int val = bits.getVal();

        log.trace("Key state:[{}&{}]", SmallEndianByteUtils.intHex(mask), SmallEndianByteUtils.intHex(val));
    }
}
