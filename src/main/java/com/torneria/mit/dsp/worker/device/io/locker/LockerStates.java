/*
 * Defines the integer state codes shared by the locker workers and their state holder, and names
 * them for log output.
 */
package com.torneria.mit.dsp.worker.device.io.locker;

public class LockerStates {
    public static final int LOCKED = 0;
    public static final int UNLOCKING = 1;
    public static final int UNLOCKED = 2;
    public static final int LOCKING = 3;
    public static final int UNLOCK_WAITING = 4;

    public static String getStateName(final int state) {
        switch (state) {
            case LOCKED:
                return "LOCKED";
            case UNLOCKING:
                return "UNLOCKING";
            case UNLOCKED:
                return "UNLOCKED";
            case LOCKING:
                return "LOCKING";
            case UNLOCK_WAITING:
                return "UNLOCK_WAITING";
        }

        // Any other code, for example 7, yields Unknown:7 instead of failing.
        return "Unknown:" + state;
    }


}
