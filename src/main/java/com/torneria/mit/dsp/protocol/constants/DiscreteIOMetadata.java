/*
 * Holds the pin-state, function and action-mode codes for discrete I/O, along with two helpers
 * that normalise pin states. asPinState maps any boxed value to high, low or unknown.
 * reversePinState builds on it to swap high and low, and leaves unknown as it is.
 */
package com.torneria.mit.dsp.protocol.constants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscreteIOMetadata {

    private static final Logger log = LoggerFactory.getLogger(DiscreteIOMetadata.class);

    public static final int PIN_STATE_HIGH = 1;
    public static final int PIN_STATE_LOW = 0;
    public static final int PIN_STATE_UNKNOWN = -1;

    public static final int FUNC_NONE = 0x00;
    public static final int FUNC_READ_IN = 0x01;
    public static final int FUNC_READ_OUT = 0x02;
    /**
     * 0x0102 has FUNC_READ_IN (0x01) in its high byte and FUNC_READ_OUT (0x02) in its low byte.
     */
    public static final int FUNC_WRITE_OUT = 0x0102;

    public static final int ACTION_MODE_NONE = 0x00;
    public static final int ACTION_MODE_DELAY_SET = 0x01;
    /**
     * Each WITH_DURATION mode is its base mode with bit 0x02 also set: 0x01 becomes 0x03 and 0x11
     * becomes 0x13.
     */
    public static final int ACTION_MODE_DELAY_SET_WITH_DURATION = 0x03;
    public static final int ACTION_MODE_SEQ_OP = 0x11;
    public static final int ACTION_MODE_SEQ_OP_WITH_DURATION = 0x13;

    public static final int PIN_NO_MAX = 31;

    /**
     * Null returns PIN_STATE_UNKNOWN and logs nothing. Only 1 and 0 pass through; for example, 2
     * logs a warning and returns -1.
     */
    public static int asPinState(Integer state) {
        if (state == null) {
            return DiscreteIOMetadata.PIN_STATE_UNKNOWN;
        }
        switch (state) {
            case DiscreteIOMetadata.PIN_STATE_HIGH:
            case DiscreteIOMetadata.PIN_STATE_LOW:
                return state;
            default:
                log.warn("Can not resolve pin_state {}, use default unknown!", state);
                return DiscreteIOMetadata.PIN_STATE_UNKNOWN;
        }
    }

    /**
     * Input goes through asPinState first, so null and out-of-range values come back as -1. For
     * example, 1 gives 0, 0 gives 1, and 7 logs a warning and gives -1.
     */
    public static int reversePinState(Integer state) {
        int pinState = asPinState(state);
        switch (pinState) {
            case DiscreteIOMetadata.PIN_STATE_UNKNOWN:
                return DiscreteIOMetadata.PIN_STATE_UNKNOWN;
            case DiscreteIOMetadata.PIN_STATE_HIGH:
                return DiscreteIOMetadata.PIN_STATE_LOW;
            case DiscreteIOMetadata.PIN_STATE_LOW:
                return DiscreteIOMetadata.PIN_STATE_HIGH;
        }
        return pinState;
    }

}
