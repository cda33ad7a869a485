/*
 * Gathers the values that DSP code shares: buffer size, charsets, packet timeouts, retry and
 * interval counts, and defaults for weight, counting, lights, I/O pulses and tolerance.
 */
package com.torneria.mit.dsp.protocol.constants;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class MitDspConstants {

    public static final String VERSION_FILENAME = "dsxp-mit-dsp.properties";

    public static final int WRITE_BUF_SIZE = 10240;
    /**
     * CHARSET and DEFAULT_CHARSET are separate constants, even though both hold UTF-8.
     */
    public static final Charset CHARSET = StandardCharsets.UTF_8;

    public static final int TCP_PACKET_TIMEOUT = 300;
    public static final int UART_PACKET_TIMEOUT = 150;
    /**
     * FORWARD_PACKET_TIMEOUT_DELAY is a separate value from TCP_PACKET_TIMEOUT and
     * UART_PACKET_TIMEOUT.
     */
    public static final int FORWARD_PACKET_TIMEOUT_DELAY = 1000;


    public static final byte[] DUMMY_BYTES = new byte[]{0, 0};

    public static final int PACKET_INTERVAL_MS = 3;

    public static final int PACKET_SEND_RETRY = 3;

    public static final int DEVICE_OFFLINE_CONTINUE_ERRORS = 10;

    public static final String ESL_DEFAULT_TEXT = "[---]";

    public static final byte DEFAULT_FORWARD_PORT = 0x01;

    /**
     * BigDecimal.valueOf goes through Double.toString, so 0.01 keeps scale 2 and the exact decimal
     * value, unlike new BigDecimal(0.01).
     */
    public static final BigDecimal DEFAULT_WEIGHT_INC = BigDecimal.valueOf(0.01);

    public static final BigDecimal DEFAULT_WEIGHT_CAPACITY = BigDecimal.valueOf(60);
    public static final String DEFAULT_COUNT_UNIT = "PCS";
    public static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;

    /**
     * These colors are 32-bit ARGB with full alpha. DspColors16Bit.from32Bit turns such a value
     * into RGB565; for example, 0xFFFF8800 becomes 0xfc40.
     */
    public static final int TASK_OPERATION_LIGHT_COLOR = 0xFFFF8800;
    public static final int TASK_COMPLETE_LIGHT_COLOR = 0xFF3171FA;
    public static final int TASK_QTY_OVER_LIGHT_COLOR = 0xFFFF0000;
    public static final int DEFAULT_IO_PULSE_DELAY = 700;

    /**
     * Stored as BigDecimal 10000000 with scale 0.
     */
    public static final BigDecimal SAFETY_STOCK_OFF = BigDecimal.valueOf(10000000);

    public static final int TEMP_HUMI_READ_INTERVAL = 5000;

    // allowed counting tolerance
    public static final BigDecimal DEFAULT_TOLERANCE_RATE = BigDecimal.valueOf(0.1);

    /**
     * The same string as MitDspPropNames.DiscreteIoDevice.RED.
     */
    public static final String DEFAULT_WORKSHEET_LIGHT_TAG = "red";


}
