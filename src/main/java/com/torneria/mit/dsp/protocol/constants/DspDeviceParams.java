/*
 * Lists the parameter ids read from or written to DSP devices, split by protocol generation. V3x
 * ids are ints between 0x1001 and 0xA312. V2x ids are declared as bytes. Every V2x value shown is
 * below 0x80, so each stays positive when widened to int.
 */
package com.torneria.mit.dsp.protocol.constants;

public class DspDeviceParams {

    public static class V3x {
        public static final int FIRMWARE_VERSION = 0x8101;
        public static final int HARDWARE_VERSION = 0x8102;
        public static final int PROTOCOL_VERSION = 0x8103;
        public static final int DEVICE_TYPE = 0x8111;

        public static final int POWER_ON = 0x9175;
        public static final int PARAM_LOCK = 0x91F0;

        /**
         * 0x8201 sits apart from the 0x81xx version and type ids.
         */
        public static final int CORE_VOLTAGE = 0x8201;

        public static final int PCB_SN = 0xA301;
        public static final int DEVICE_SN = 0xA302;
        public static final int DEVICE_MODEL = 0xA312;

        public static final int CAPACITY = 0x2221;

        public static final int SENSOR_CNT_APW = 0x22D2;

        /**
         * Algorithm mode:
         * 0 - standard
         * 1 - fast
         * 2 - high precision
         */
        public static final int ALGORITHM_MODE = 0x2181;
        /**
         * Algorithm object type:
         * 0 - manually notify
         * 1 - notify by persons
         * 2 - notify By mechines
         */
        public static final int ALGORITHM_OBJ_TYPE = 0x2182;

        /**
         * MEM_HOST_MODE (0x1160) and HOST_MODE (0x2160) differ only in the leading hex digit, so a
         * slip in that digit selects the other parameter.
         */
        public static final int MEM_HOST_MODE = 0x1160;
        public static final int HOST_MODE = 0x2160;

        public static final int HIGH_TARE = 0x2262;
        public static final int ESL_CNT_APW = 0x2263;
        public static final int ESL_CNT_INC = 0x2264;
        public static final int WEIGHT_INC = 0x2265;
        public static final int WEIGHT_CAP = 0x2266;

        public static final int CNT_UNIT = 0x2366;

        /**
         * HOST_ESL_STATE_FLAGS (0x1001) and HOST_ESL_KEY_FLAGS (0x1011) differ by 0x10.
         */
        public static final int HOST_ESL_STATE_FLAGS = 0x1001;
        public static final int HOST_ESL_KEY_FLAGS = 0x1011;

        public static final int BIN_NO = 0x1301;
        public static final int SKU_NO = 0x1302;
        public static final int SKU_NAME = 0x1303;
        public static final int SKU_SPEC = 0x1304;
        public static final int SKU_ORDER_NO = 0x1305;

        /**
         * GROSS (0x1312) is the id right after NET (0x1311), which is declared further down.
         */
        public static final int GROSS = 0x1312;
        public static final int RT_COUNT = 0x1321;
        public static final int TARGET_COUNT = 0x1322;
        public static final int PICKED_COUNT = 0x1323;
        public static final int TRACK_COUNT = 0x1324;
        /**
         * The _NUM ids (0x1270 and 0x1271) are separate parameters from TARGET_COUNT (0x1322) and
         * PICKED_COUNT (0x1323); swapping them addresses a different parameter.
         */
        public static final int TARGET_COUNT_NUM = 0x1270;
        public static final int PICKED_COUNT_NUM = 0x1271;


        public static final int NET = 0x1311;

        /**
         * Consecutive ids 0x2280 and 0x2281 form a min/max pair.
         */
        public static final int REALTIME_COUNT_MIN = 0x2280;
        public static final int REALTIME_COUNT_MAX = 0x2281;

        public static final int IMAGE = 0x1401;

        public static final int SUB_PROTOCOL = 0x8104;

        /**
         * The three sensor ids are consecutive, from 0x2165 to 0x2167.
         */
        public static final int SENSOR_CLUSTER_MODE = 0x2165;
        public static final int SENSOR_ADDRESS_START = 0x2166;
        public static final int SENSOR_COUNT = 0x2167;

        /**
         * PICKUP_MODE_INIT_PARAM is the id right after PICKUP_MODE, 0x1102 after 0x1101.
         */
        public static final int PICKUP_MODE = 0x1101;
        public static final int PICKUP_MODE_INIT_PARAM = 0x1102;

        public static final int CALIBRATE_COUNT = 0x1280;

    }

    /**
     * A separate numbering from V3x. FIRMWARE_VERSION is 0x50 here but 0x8101 in V3x, so the same
     * name maps to a different id in each generation.
     */
    public static class V2x {

        public static final byte FIRMWARE_VERSION = 0x50;
        public static final byte PCBA_SN = 0x51;
        public static final byte DEVICE_SN = 0x52;
        public static final byte DEVICE_MODEL = 0x53;
        public static final byte DEVICE_TYPE = 0x54;
        public static final byte MCU_ID = 0x55;
        public static final byte IC_1_SN = 0x56;
        public static final byte IC_2_SN = 0x57;
        public static final byte IC_3_SN = 0x58;

        /**
         * The V2x ids run from 0x50 to 0x5A without gaps, then jump to 0x60, 0x62 and 0x75.
         */
        public static final byte MCU_CORE_VOLTAGE = 0x59;
        public static final byte HARDWARE_VERSION = 0x60;
        public static final byte PROTOCOL_VERSION = 0x62;

        public static final byte POWER_ON_FLAG = 0x75;

    }
}
