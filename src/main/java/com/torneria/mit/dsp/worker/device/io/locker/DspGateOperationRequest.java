/*
 * Carries one gate request from requestOpen to the worker's update loop: the action code, the
 * delay and duration of the output pulse, and epoch-millisecond timestamps.
 */
package com.torneria.mit.dsp.worker.device.io.locker;

public class DspGateOperationRequest {
    /**
     * Only this code makes the worker send a pulse; any other value is logged as unresolvable.
     */
    public static final int ACTION_OPEN = 1;
    private int action = ACTION_OPEN;
    private int actionDelay;
    private int actionDuration;
    private long requestTime;
    /**
     * Absolute deadline; the worker drops the request once the current time passes it.
     */
    private long expireTime;

    public int getAction() {
        return action;
    }

    public void setAction(final int action) {
        this.action = action;
    }

    public int getActionDelay() {
        return actionDelay;
    }

    public void setActionDelay(final int actionDelay) {
        this.actionDelay = actionDelay;
    }

    public int getActionDuration() {
        return actionDuration;
    }

    public void setActionDuration(final int actionDuration) {
        this.actionDuration = actionDuration;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(final long requestTime) {
        this.requestTime = requestTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(final long expireTime) {
        this.expireTime = expireTime;
    }
}
