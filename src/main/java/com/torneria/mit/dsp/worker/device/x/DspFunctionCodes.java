/*
 * Integer function codes for DspXSensorDevice.doFunction, which writes the chosen code as the
 * first four bytes of the DO_FUNC request.
 */
package com.torneria.mit.dsp.worker.device.x;

public class DspFunctionCodes {

    public static final int NONE = 0x00000000;
    /**
     * 硬件关机
     */
    public static final int HARD_SHUTDOWN = 0x00000001;
    /**
     * 硬件重启
     */
    public static final int HARD_RESTART = 0x00000002;
    /**
     * 自矫正校准
     */
    public static final int SELF_CALIBRATE = 0x00000003;
    /**
     * 重置中间计算数据
     */
    public static final int RESET_CALC = 0x00000004;
}
