/*
 * Runs a locker as a state machine over LockerStates. lock() and unlock() record a target state,
 * and unlock() may also fire the output pulse; each update() then advances the state from the
 * input pin and the board's pulse-busy flag. States entered with a hold time get a deadline in
 * DspLockerDeviceWorkerState; when it passes, the locker is reset to LOCKING with a fresh
 * deadline, so a lock that never sees its input go inactive is reset again every 10 seconds. An
 * active input means unlocked and an inactive one means locked.
 */
package com.torneria.mit.dsp.worker.device.io.locker;

import com.torneria.dsxp.DsxpException;
import com.torneria.dsxp.define.DsxpNodeDefinitionProps;
import com.torneria.dsxp.tree.DsxpDeviceNode;
import com.torneria.dsxp.util.DeviceDefinitionUtils;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.constants.DiscreteIOMetadata;
import com.torneria.mit.dsp.protocol.constants.MitDspConstants;
import com.torneria.mit.dsp.worker.device.io.AbstractDspLockerWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DspPulseLockerDeviceWorker extends AbstractDspLockerWorker {
    public static final int LOCKING_HOLD_TIME = 10000;
    public static final int UNLOCKING_HOLD_TIME = 10000;
    public static final int DEFAULT_OUTPUT_DURATION = DspLockerDeviceWorkerConf.DEFAULT_PULSE_DURATION;
    private static final Logger log = LoggerFactory.getLogger(DspPulseLockerDeviceWorker.class);
    public static final String DEVICE_TYPE = "locker_pulse";

    public DspPulseLockerDeviceWorker(final DsxpDeviceNode node) {
        super(node);
    }

    @Override
    public void onBuildComplete() throws Exception {
        // Defaults are written into the props before the superclass build step runs.
        loadDefaultProps();
        super.onBuildComplete();
    }

    protected void loadDefaultProps() {
        DsxpNodeDefinitionProps props = node().getDeviceDef().props();
        DeviceDefinitionUtils.setPropsIfAbsent(props, "io_pulse_duration", String.valueOf(DEFAULT_OUTPUT_DURATION));
    }


    @Override
    public void update() throws DsxpException {

        try {
            switch (state().getLockerState()) {
                case LockerStates.LOCKED:
                    resolveLockedState();
                    break;
                case LockerStates.UNLOCKING:
                    resolveUnlockingState();
                    break;
                case LockerStates.UNLOCKED:
                    resolveUnlockedState();
                    break;
                case LockerStates.LOCKING:
                    resolveLockingState();
                    break;
                case LockerStates.UNLOCK_WAITING:
                    resolveUnlockWaitingState();
                    break;
                default:
                    resetLocker();
                    break;
            }
        } finally {
            // In finally, so the timeout check and the online flag still run when a state handler
            // throws.
            checkStateHoldTimeout();
            updateOnline();
        }

    }

    private void updateOnline() {
        // Online follows the packet counter's offline test with DEVICE_OFFLINE_CONTINUE_ERRORS as
        // its threshold.
        state().setOnline(!state().getPacketCounter().isOffline(MitDspConstants.DEVICE_OFFLINE_CONTINUE_ERRORS));
    }

    private void checkStateHoldTimeout() throws MitDspException {
        if (!state().isStateWaitingTimeout()) {
            return;
        }
        log.warn("{}:State[{}] timeout, reset locker!", node(), state().getLockerState());
        resetLocker();
    }

    /**
     * A holdTime of 0 or less clears the deadline, so that state can last indefinitely; a positive
     * one sets a deadline that far from now.
     */
    private void updateLockerState(final int lockerState, final int holdTime) {
        final DspLockerDeviceWorkerState state = state();
        log.info("{}: Update locker state[{}]->[{}], holdTime={}",
                node(), LockerStates.getStateName(state.getLockerState()),
                LockerStates.getStateName(lockerState), holdTime);
        state.setLockerState(lockerState);
        if (holdTime > 0) {
            state.expectStateUpdate(holdTime);
        } else {
            state.resetExpectedStateUpdateTime();
        }
    }

    /**
     * The output goes inactive first, then LOCKING waits up to LOCKING_HOLD_TIME for the input to
     * drop.
     */
    private void resetLocker() throws MitDspException {
        log.warn("{}: Resetting locker,currentState={}", node(), LockerStates.getStateName(state().getLockerState()));
        inactiveOutput();
        updateLockerState(LockerStates.LOCKING, LOCKING_HOLD_TIME);
    }

    private void resolveLockedState() throws MitDspException {
        // In LOCKED the input should be inactive and the output idle; either one active restarts
        // the lock sequence.
        if (isInputActive()) {
            resetLocker();
            log.warn("{}:Reset Locker state, state=Locked,InputActive!", node());
        }

        if (isOutputActive()) {
            resetLocker();
            log.warn("{}:Reset Locker state, state=Locked,OutputActive!", node());
        }
    }

    private void resolveUnlockingState() {
        if (isInputActive()) {
            log.debug("{}:Get input(Active) signal,update state to unlocked!", node());
            // UNLOCKED and LOCKED carry no deadline, so they last until the input changes.
            updateLockerState(LockerStates.UNLOCKED, -1);
        }
    }

    private void resolveUnlockedState() {
        if (!isInputActive()) {
            log.debug("{}:Get input(Inactive) signal,update state to locked!", node());
            updateLockerState(LockerStates.LOCKED, -1);
        }
    }

    private void resolveLockingState() {
        if (!isInputActive()) {
            log.debug("{}:Get input(Inactive) signal,update state to locked!", node());
            updateLockerState(LockerStates.LOCKED, -1);
        }
    }

    /**
     * UNLOCK_WAITING has no deadline, so this keeps waiting for as long as the board stays busy;
     * once it is free, it pulses and starts the 10-second unlocking deadline.
     */
    private void resolveUnlockWaitingState() throws MitDspException {
        if (getDiscreteIoDevice().isHighPulseBusy()) {
            return;
        }

        //解锁
        log.debug("{}:Waiting IOBoard pulse not busy, unlock it!", node());
        setPulse();
        updateLockerState(LockerStates.UNLOCKING, UNLOCKING_HOLD_TIME);
    }

    @Override
    public void lock() {
        // Leaves the outputs alone and only switches to LOCKING, from any state but LOCKED,
        // including an unlock still waiting for the board.
        final int lockerState = state().getLockerState();
        if (lockerState == LockerStates.LOCKED) {
            log.info("{}: Skip lock,state is locked!", node());
            return;
        }
        log.info("{}: Lock request!", node());
        updateLockerState(LockerStates.LOCKING, LOCKING_HOLD_TIME);
    }

    @Override
    public void unlock() throws MitDspException {
        log.info("{}: Unlock request!", node());
        final int outputActiveState = getOutputActiveState();
        // The busy flag is consulted only when the output's active level is high; otherwise the
        // pulse is sent at once.
        if (outputActiveState == DiscreteIOMetadata.PIN_STATE_HIGH && getDiscreteIoDevice().isHighPulseBusy()) {
            log.info("{}: Unlock request,IOBoard busy,waiting...", node());
            //IOBoard busy , waiting .....
            updateLockerState(LockerStates.UNLOCK_WAITING, -1);
        } else {
            log.info("{}: Unlock request,IOBoard not busy,unlock it!", node());
            setPulse();
            updateLockerState(LockerStates.UNLOCKING, UNLOCKING_HOLD_TIME);
        }

    }

    @Override
    public boolean isLocked() {
        return state().isLocked();
    }

    @Override
    public int getLockerState() {
        return state().getLockerState();
    }

}
