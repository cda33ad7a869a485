/*
 * Defines DSP command codes for the V2x and V3x generations and converts a command between its
 * master and slave forms. Codes up to V2x.DO_ZERO (0x7a) are one-byte codes whose master and slave
 * forms differ only in bit 0x20. Larger codes swap bit 0x8000 for 0x4000 or the reverse. Each
 * is-check converts the code and compares the result with the input.
 */
package com.torneria.mit.dsp.protocol.constants;

public class DspCommands {

    public static final int ASCII_MASTER_CMD_MASK = 0x20;
    public static final int ASCII_SLAVER_CMD_MASK = 0xDF;

    public static final int MASTER_CMD_MASK = 0x4000;
    public static final int SLAVER_CMD_MASK = 0x8000;

    /**
     * 0x70 and 0x4001 count as master commands; 0x50 and 0x8001 do not, because conversion changes
     * them.
     */
    public static boolean isMasterCmd(int cmd) {
        return toMasterCmd(cmd) == cmd;
    }

    /**
     * For example, 0x50 becomes 0x50 | 0x20 = 0x70, and 0x8001 loses 0x8000 and gains 0x4000 to
     * become 0x4001.
     */
    public static int toMasterCmd(int cmd) {
        if (cmd <= V2x.DO_ZERO) {
            return cmd | ASCII_MASTER_CMD_MASK;
        }
        return (cmd & ~SLAVER_CMD_MASK) | MASTER_CMD_MASK;
    }

    public static boolean isSlaverCmd(int cmd) {
        return toSlaverCmd(cmd) == cmd;
    }

    /**
     * For example, 0x70 & 0xDF gives 0x50, and 0x4001 loses 0x4000 and gains 0x8000 to become
     * 0x8001.
     */
    public static int toSlaverCmd(int cmd) {
        if (cmd <= V2x.DO_ZERO) {
            return cmd & ASCII_SLAVER_CMD_MASK;
        }
        return (cmd & ~MASTER_CMD_MASK) | SLAVER_CMD_MASK;
    }

    // ------------------------------------------------------------------------
    // Command Payload Specs
    // ------------------------------------------------------------------------

    public static class V3x {
        public static final int BOLT_TACKING = 0x4611;
        public static final int READ_WRITE_PARAM = 0x4001;
        public static final int FAST_PICKUP_ESL_CTL = 0x4821;
    }

    /**
     * V2x device commands
     */
    public static class V2x {
        public static final int READ_HIGH_RESOLUTION_WEIGHT = 0x68;
        public static final int READ_PARAM = 0x70;
        public static final int DATA_FORWARD = 0x79;
        public static final int SIMPLE_ESL_OPERATION = 0x6c;
        public static final int WRITE_PARAM = 0x71;
        public static final int SIMPLE_IO_OPERATION = 0x6f;

        public static final int DO_ZERO = 0x7a;

        public static final int READ_X_SENSOR_VALUE = 0x78;

        public static final int DO_FUNC = 0x66;

        /**
         * Has the same value as SIMPLE_IO_OPERATION (0x6f), so a switch on the value cannot tell
         * the two apart.
         */
        public static final int DISCRETE_IO = 0x6f;
    }

    /**
     * Repeats the function and action-mode codes of DiscreteIOMetadata with the same numbers, so
     * the two sets must stay in step.
     */
    public static class IOCmdMeta {

        public static final int FUNC_NONE = 0x00;
        public static final int FUNC_READ_IN = 0x01;
        public static final int FUNC_READ_OUT = 0x02;
        public static final int FUNC_WRITE_OUT = 0x0102;

        public static final int ACTION_MODE_NONE = 0x00;
        public static final int ACTION_MODE_DELAY_SET = 0x01;

        public static final int ACTION_MODE_DELAY_SET_WITH_DURATION = 0x03;

        public static final int ACTION_MODE_SEQ_OP = 0x11;

        public static final int ACTION_MODE_SEQ_OP_WITH_DURATION = 0x13;

    }

}
