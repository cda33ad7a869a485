/*
 * Host flag set that converts between DspBits and the six boolean flags, using named masks in the
 * same bit layout as the weight ESL flags.
 */
package com.torneria.mit.dsp.worker.device.esl.state;

import com.torneria.mit.dsp.protocol.packet.content.type.DspBits;

public class HostEslStateFlags extends EslDeviceState.Flags
{
    public final static int INITIALIZED_MASK = 0x01;
    public final static int ENABLE_MASK = 0x02;
    public final static int LIGHT_MASK = 0x04;
    public final static int POWER_SAVE_MASK = 0x08;
    public final static int KEY_LONG_PRESS_MASK = 0x10;
    public final static int KEY_PRESS_MASK = 0x20;

    /**
     * Declared here, so parse and dump use this field and not the public lighting field inherited
     * from EslDeviceState.Flags.
     */
    private boolean lighting = false;

    /**
     * A flag is set only when its bit is both marked in the mask and set in the value. With mask
     * 0x03 and value 0x07 the combined value is 0x03, so initialized and enable become true and
     * lighting becomes false. Bits outside the mask clear their flags instead of keeping the old
     * state.
     */
    public void parse(DspBits bits)
    {
        int val = bits.getMask() & bits.getVal();
        this.initialized = (val & INITIALIZED_MASK) != 0;
        this.enable = (val & ENABLE_MASK) != 0;

        this.lighting = (val & LIGHT_MASK) != 0;

        this.powerSaving = (val & POWER_SAVE_MASK) != 0;

        this.buttonLongPressed = (val & KEY_LONG_PRESS_MASK) != 0;

        this.buttonPressed = (val & KEY_PRESS_MASK) != 0;
    }

    /**
     * Every bit is marked in the mask, so the mask is always 0x3F. With only initialized and
     * buttonPressed true, the result is mask 0x3F and value 0x21.
     */
    public DspBits dump()
    {
        int val = 0x00, mask = 0x00;
        mask |= INITIALIZED_MASK;
        if(initialized) val |= INITIALIZED_MASK;

        mask |= ENABLE_MASK;
        if(enable) val |= ENABLE_MASK;

        mask |= LIGHT_MASK;
        if(lighting) val |= LIGHT_MASK;

        mask |= POWER_SAVE_MASK;
        if(powerSaving) val |= POWER_SAVE_MASK;

        mask |= KEY_LONG_PRESS_MASK;
        if(buttonLongPressed) val |= KEY_LONG_PRESS_MASK;

        mask |= KEY_PRESS_MASK;
        if(buttonPressed) val |= KEY_PRESS_MASK;

        return new DspBits(mask, val);
    }
}
