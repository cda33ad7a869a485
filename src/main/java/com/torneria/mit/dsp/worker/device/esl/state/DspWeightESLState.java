/*
 * State for a weight-type ESL device. It owns one fixed Flags object and one DisplayInfo object,
 * returns them through the base class's abstract accessors, and adds a prompt end time. Flags
 * converts between a packed int and six booleans.
 */
package com.torneria.mit.dsp.worker.device.esl.state;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DspWeightESLState extends EslDeviceState
{

    public  static class DisplayInfo extends EslDeviceState.DisplayInfo
    {
    }

    public  static class Flags extends EslDeviceState.Flags
    {
        /**
         * Each of the low six bits maps to one flag, and higher bits are ignored. For example,
         * parse(0x23) sets initialized, enable and buttonPressed and clears the rest.
         */
        public void parse(int val)
        {
            this.initialized = (val & 0x01) > 0;
            this.enable = (val & 0x02) > 0;
            this.lighting = (val & 0x04) > 0;
            this.powerSaving = (val & 0x08) > 0;
            this.buttonLongPressed = (val & 0x10) > 0;
            this.buttonPressed = (val & 0x20) > 0;
        }

        /**
         * Uses the same bit layout as parse. After parse(0x23) this returns 0x23, and after
         * parse(0x63) it also returns 0x23 because bit 0x40 was dropped.
         */
        public int toInt()
        {
            int res = 0;
            res |= (this.initialized ? 0x01: 0x00);
            res |= (this.enable ? 0x02: 0x00);
            res |= (this.lighting ? 0x04: 0x00);
            res |= (this.powerSaving ? 0x08: 0x00);
            res |= (this.buttonLongPressed ? 0x10: 0x00);
            res |= (this.buttonPressed ? 0x20: 0x00);
            return res;
        }
    }

    private final Flags flags = new Flags();

    private final DisplayInfo displayInfo = new DisplayInfo();


    /**
     * Starts at 0; nothing in this class compares against it.
     */
    @Getter
    @Setter
    private long promptEndTime = 0L;

    @Override
    public DisplayInfo displayInfo()
    {
        return this.displayInfo;
    }

    @Override
    public Flags flags()
    {
        return this.flags;
    }

}
