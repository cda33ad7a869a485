/*
 * Lists the field codes for simple ESL operations. READ_STATE (0x01) and WRITE_STATE (0x81) differ
 * only in bit 0x80, and every other code here also has that bit set. The write codes are grouped
 * by high nibble: 0xA, 0xB and 0xC.
 */
package com.torneria.mit.dsp.protocol.constants;

public class SimpleEslFields {

    public static final int READ_STATE = 0x01;
    public static final int WRITE_STATE = 0x81;

    public static final int WRITE_SKU_NO = 0xA1;
    public static final int WRITE_SKU_NAME = 0xA2;
    public static final int WRITE_WEIGHT = 0xA3;
    public static final int WRITE_COUNT = 0xA4;
    public static final int WRITE_BIN_NO = 0xA5;
    public static final int WRITE_WEIGHT_2 = 0xA6;
    public static final int WRITE_COUNT_PLANNED = 0xA7;
    public static final int WRITE_WEIGHT_3 = 0xA8;
    public static final int WRITE_COUNT_COMPLETED = 0xA9;
    public static final int WRITE_SKU_SPEC = 0xAA;

    public static final int WRITE_SALE_PRICE = 0xB0;
    public static final int WRITE_SALE_DISCOUNT = 0xB1;

    public static final int WRITE_QR = 0xC1;

    public static final int COLOR_LIGHT_CTL = 0x85;

}
