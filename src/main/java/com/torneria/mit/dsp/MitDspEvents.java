/*
 * Defines integer event ids, each built by DsxpEventIds.eventId from two values. The first value
 * is one of two groups, 0x3000000 or 0x4000000, and the second is a code within that group.
 */
package com.torneria.mit.dsp;

import com.torneria.dsxp.event.DsxpEventIds;

public class MitDspEvents {

    public static final int WT_ESL_PRESS = DsxpEventIds.eventId(0x3000000, 0x10001);
    public static final int WT_ESL_LONG_PRESS = DsxpEventIds.eventId(0x3000000, 0x10002);
    public static final int LK_STATE = DsxpEventIds.eventId(0x3000000, 0x10003);
    public static final int SCAN_DAU_DEVICE_DETECTED = DsxpEventIds.eventId(0x3000000, 0x10004);
    public static final int TH_DAU_VALUE = DsxpEventIds.eventId(0x3000000, 0x10005);

    public static final int GATE_CHECK = DsxpEventIds.eventId(0x3000000, 0x10006);

    public static final int WT_INVENTORY = DsxpEventIds.eventId(0x3000000, 0x10007);
    public static final int WT_TRACE_FEATURE = DsxpEventIds.eventId(0x3000000, 0x10008);

    /**
     * Shares the code 0x10001 with WT_ESL_PRESS; only the first argument differs.
     */
    public static final int HUB_PRIMARY_VALUES = DsxpEventIds.eventId(0x4000000, 0x10001);


}
