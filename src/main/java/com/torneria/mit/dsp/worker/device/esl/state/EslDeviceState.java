/*
 * Common state for ESL devices. Subclasses supply their own DisplayInfo and Flags objects, and
 * this class adds a device-level enable flag, button marks and a lighting deadline checked against
 * the wall clock.
 */
package com.torneria.mit.dsp.worker.device.esl.state;

import com.torneria.mit.dsp.protocol.packet.content.type.DspImage;
import com.torneria.mit.dsp.worker.device.state.BaseDeviceState;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public abstract class EslDeviceState extends BaseDeviceState
{
    /**
     * The text fields stay null until set, and image starts as DspImage.DEFAULT.
     */
    public  static class DisplayInfo
    {
        public String binNo = null;
        public String skuNo = null;
        public String skuName = null;
        public String skuSpec = null;
        public String saleDiscount = null;
        public String salePrice = null;

        public String weightCount = null;
        public String weight = null;

        public DspImage image = DspImage.DEFAULT;

    }

    public  static class Flags
    {
        public boolean initialized = false;
        public boolean enable = false;
        public boolean lighting = false;
        public boolean powerSaving = false;
        public boolean buttonPressed = false;
        public boolean buttonLongPressed = false;
    }



    /**
     * Lombok generates accessors for this field and the two mark fields from the class-level
     * annotations; it starts true, unlike Flags.enable.
     */
    private boolean enable = true;

    private boolean btnPressedMark = false;
    private boolean btnLongPressedMark = false;

    @Getter
    @Setter
    private long lightingEndTime = 0L;

    /**
     * True only while the current time is before lightingEndTime. With the default 0 it is false,
     * and setting the end to now plus 5000 keeps it true for about five seconds.
     */
    public boolean isLighting()
    {
        long now = System.currentTimeMillis();
        return (now < this.lightingEndTime);
    }

    public abstract DisplayInfo displayInfo();

    public abstract Flags flags();
}
