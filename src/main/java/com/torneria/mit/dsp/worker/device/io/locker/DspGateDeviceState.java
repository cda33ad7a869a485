/*
 * Holds a gate worker's bookkeeping between updates: at most one pending open request, whether a
 * dispatched request's wait window is running, and when that window ends.
 */
package com.torneria.mit.dsp.worker.device.io.locker;

import com.torneria.mit.dsp.worker.device.io.ChildIoDeviceState;

public class DspGateDeviceState extends ChildIoDeviceState {
    private DspGateOperationRequest operationRequest;
    /**
     * True from dispatch until the end time passes; while true and nothing is pending, the worker
     * only waits.
     */
    private boolean operationRequestRunning = false;
    /**
     * Set once a wait window completes; nothing here clears it.
     */
    private boolean checkMarked = false;
    /**
     * Epoch milliseconds; -1 while no window is running.
     */
    private long operationRequestEndTime = -1;

    public DspGateOperationRequest getOperationRequest() {
        return operationRequest;
    }

    public void setOperationRequest(final DspGateOperationRequest operationRequest) {
        this.operationRequest = operationRequest;
    }

    public boolean isOperationRequestRunning() {
        return operationRequestRunning;
    }

    public void setOperationRequestRunning(final boolean operationRequestRunning) {
        this.operationRequestRunning = operationRequestRunning;
    }

    public boolean isCheckMarked() {
        return checkMarked;
    }

    public void setCheckMarked(final boolean checkMarked) {
        this.checkMarked = checkMarked;
    }

    public long getOperationRequestEndTime() {
        return operationRequestEndTime;
    }

    public void setOperationRequestEndTime(final long operationRequestEndTime) {
        this.operationRequestEndTime = operationRequestEndTime;
    }
}
