/*
 * Drives a gate's output pins from timed open requests. requestOpen stores one request in the
 * shared DspGateDeviceState, replacing any pending one; each update() then dispatches it, drops it
 * if expired, waits out a running window, or holds the outputs inactive. A pending request is
 * checked before the running flag, so a request placed during a wait window is dispatched on the
 * next update rather than after the window ends.
 */
package com.torneria.mit.dsp.worker.device.io.locker;

import com.torneria.dsxp.DsxpException;
import com.torneria.dsxp.tree.DsxpDeviceNode;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.worker.device.io.AbstractChildIoDevice;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * update() dispatches a pending request once the board's high pulse is free, then waits until its
 * end time passes; when idle it drives all output pins inactive on every call.
 */
public class DspGateDeviceWorker extends AbstractChildIoDevice {
    public static final String DEVICE_TYPE = "gate";
    private static final Logger log = LoggerFactory.getLogger(DspGateDeviceWorker.class);
    private final DspGateDeviceState state = new DspGateDeviceState();
    private final DspGateDeviceConf conf;

    public DspGateDeviceWorker(final DsxpDeviceNode node) {
        super(node);
        conf = new DspGateDeviceConf(node);
    }


    @Override
    public void update() throws DsxpException {
        DspGateOperationRequest operationRequest = state.getOperationRequest();
        if (operationRequest != null) {
            handleOperationRequest(operationRequest);
        } else if (state.isOperationRequestRunning()) {
            checkOperationTaskState();
        } else {
            resetGateState();
        }
    }

    /**
     * Returns early until now reaches the end time set at dispatch; then it marks the check,
     * clears the running flag and sets the end time back to -1, so the next update takes the idle
     * branch.
     */
    private void checkOperationTaskState() {
        final long now = System.currentTimeMillis();
        if (now < state.getOperationRequestEndTime()) {
            //不能动作太快啊
            return;
        }

        log.info("{}: operation complected!", node());
        state.setCheckMarked(true);
        state.setOperationRequestRunning(false);
        state.setOperationRequestEndTime(-1);
    }

    /**
     * Runs on every idle update, so the outputs are rewritten as inactive repeatedly, not only
     * once after a request.
     */
    private void resetGateState() throws MitDspException {
        int pinPage = conf.getPinPage();
        setOutputsState(pinPage, conf.getOutputPins(), false);
    }

    private void handleOperationRequest(final DspGateOperationRequest operationRequest) throws MitDspException {
        final long now = System.currentTimeMillis();
        final long expireTime = operationRequest.getExpireTime();
        // Expiry is tested before the busy check, so a request kept waiting too long for the board
        // pulse is eventually dropped; clearing the running flag sends the next update to the idle
        // branch.
        if (now > expireTime) {
            log.warn("{}:Ignore operation request,expireTime={},now={}",
                    node(), expireTime, now);
            state.setOperationRequest(null);
            state.setOperationRequestRunning(false);
            return;
        }
        final int action = operationRequest.getAction();
        if (action == DspGateOperationRequest.ACTION_OPEN) {
            // While the board's high pulse is busy, the request stays pending for a later update.
            if (!handleOpenOperationRequest(operationRequest)) {
                return;
            }
        } else {
            log.error("{}:Can not resolve request action:{}", node(), action);
        }

        // The request is consumed and the wait window started once the pulse is sent, or when the
        // action was not recognised.
        state.setOperationRequest(null);
        state.setOperationRequestRunning(true);
        // Example: dispatch at now=10000 with delay 200 and duration 1000 gives end time 11200,
        // covering the delay and pulse duration passed to setPulse.
        state.setOperationRequestEndTime(now + operationRequest.getActionDelay() +
                operationRequest.getActionDuration());
    }

    private boolean handleOpenOperationRequest(final DspGateOperationRequest operationRequest) throws MitDspException {
        // While the board's high pulse is busy, this call sends no pulse and returns false.
        if (getDiscreteIoDevice().isHighPulseBusy()) {
            log.trace("{}:Waiting for HighPulseBusy", node());
            return false;
        }
        int actionDelay = operationRequest.getActionDelay();
        int actionDuration = operationRequest.getActionDuration();
        int page = conf.getPinPage();
        final List<Integer> outputPins = conf.getOutputPins();
        setPulse(page, outputPins, actionDelay, actionDuration);
        return true;
    }

    @Override
    public DspGateDeviceState state() {
        return state;
    }

    @Override
    public DspGateDeviceConf getConf() {
        return conf;
    }

    /**
     * All values are milliseconds and the timeout counts from this call, not from dispatch:
     * requestOpen(200, 1000, 5000) at t=0 is dropped unless dispatched by t=5000. There is one
     * request slot, so a later call overwrites one still pending.
     */
    public void requestOpen(final int delay, final int duration, final int timeout) {
        final DspGateOperationRequest operationRequest = new DspGateOperationRequest();
        operationRequest.setAction(DspGateOperationRequest.ACTION_OPEN);
        final long now = System.currentTimeMillis();
        operationRequest.setRequestTime(now);
        operationRequest.setActionDelay(delay);
        operationRequest.setActionDuration(duration);
        operationRequest.setExpireTime(now + timeout);
        state.setOperationRequest(operationRequest);
    }
}
