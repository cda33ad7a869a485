/*
 * Named int codes 1 to 5 for reading states: OK, OVERLOAD, UNDERLOAD, invalid data, and DAU
 * unreachable.
 */
package com.torneria.mit.dsp.worker.dau.th;

public class TempHumiValueStates {

    public static final int VALUE_STATE_OK = 1;
    public static final int VALUE_STATE_OVERLOAD = 2;

    public static final int VALUE_STATE_UNDERLOAD = 3;
    /**
     * 数据无效
     */
    public static final int VALUE_STATE_INVALID = 4;
    /**
     * 不可访问状态,DAU 不能被访问到
     */
    public static final int VALUE_STATE_UNREACHABLE = 5;
}
