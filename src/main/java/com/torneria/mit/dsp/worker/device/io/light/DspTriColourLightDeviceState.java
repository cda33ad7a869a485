/*
 * Holds the requested on/off flag of each of three lamps, all false at first. Nothing here touches
 * hardware; the tri-colour worker compares these flags to the output pins on each update.
 */
package com.torneria.mit.dsp.worker.device.io.light;

import com.torneria.mit.dsp.worker.device.io.ChildIoDeviceState;

public class DspTriColourLightDeviceState extends ChildIoDeviceState{

    private boolean redOn;
    
    private boolean yellowOn;
    
    private boolean blueOn;

    public DspTriColourLightDeviceState() {
        this.redOn = false;
        this.yellowOn = false;
        this.blueOn = false;
    }


    public boolean isRedOn() {
        return redOn;
    }


    public void setRedOn(boolean redOn) {
        this.redOn = redOn;
    }


    public boolean isYellowOn() {
        return yellowOn;
    }


    public void setYellowOn(boolean yellowOn) {
        this.yellowOn = yellowOn;
    }


    public boolean isBlueOn() {
        return blueOn;
    }


    public void setBlueOn(boolean blueOn) {
        this.blueOn = blueOn;
    }
    
}
