/*
 * Tracks a locker's state code and an optional deadline by which that state is expected to change.
 */
package com.torneria.mit.dsp.worker.device.io.locker;

import com.torneria.mit.dsp.worker.device.io.ChildIoDeviceState;

public class DspLockerDeviceWorkerState extends ChildIoDeviceState {
    private int lockerState = LockerStates.LOCKED;
    /**
     * Epoch milliseconds; -1, or any value up to 0, means no deadline.
     */
    private long expectedStateUpdateTime = -1;


    public int getLockerState() {
        return lockerState;
    }

    public void setLockerState(final int lockerState) {
        this.lockerState = lockerState;
    }

    public boolean isLocked() {
        return lockerState == LockerStates.LOCKED;
    }

    public long getExpectedStateUpdateTime() {
        return expectedStateUpdateTime;
    }

    public void setExpectedStateUpdateTime(final long expectedStateUpdateTime) {
        this.expectedStateUpdateTime = expectedStateUpdateTime;
    }

    /**
     * Example: at now=1000, expectStateUpdate(10000) sets 11000, and isStateWaitingTimeout turns
     * true from 11001 on.
     */
    public void expectStateUpdate(final int timeout) {
        this.expectedStateUpdateTime = System.currentTimeMillis() + timeout;
    }

    public void resetExpectedStateUpdateTime() {
        this.expectedStateUpdateTime = -1;
    }


    public boolean isStateWaitingTimeout() {
        if (expectedStateUpdateTime <= 0) {
            return false;
        }

        final long now = System.currentTimeMillis();
        return now > expectedStateUpdateTime;
    }

}
