/*
 * Holds whether a light is switched on and, for timed activations, the wall-clock millisecond
 * after which it should switch off. A value of -1 means no timeout.
 */
package com.torneria.mit.dsp.worker.device.io.light;

import com.torneria.mit.dsp.worker.device.io.ChildIoDeviceState;

public class DspLightDeviceState extends ChildIoDeviceState {

    private boolean active;
    
    private long autoInactiveTime;
    
    public DspLightDeviceState(){
        this.autoInactiveTime = -1;
    }
    
    
    /**
     * A duration of 0 or less clears the timeout. For example, duration 500 at time 1000 gives
     * autoInactiveTime 1500. setActive, unlike this, changes only the flag and leaves any earlier
     * timeout.
     */
    public void active(boolean active, int duration){
        this.active = active;
        if (duration<=0) {
            autoInactiveTime = -1;
        } else {
            autoInactiveTime = System.currentTimeMillis() + duration;
        }
    }


    public boolean isActive() {
        return active;
    }


    public void setActive(boolean active) {
        this.active = active;
    }


    public long getAutoInactiveTime() {
        return autoInactiveTime;
    }


    public void setAutoInactiveTime(long autoInactiveTime) {
        this.autoInactiveTime = autoInactiveTime;
    }
    
    
}
