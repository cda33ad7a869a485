package com.torneria.mit.dsp.util;

public class CrcUtils {

    /**
     * CRC-16/MODBUS (init 0xFFFF, reflected poly 0xA001) of byte values given one per element;
     * only the low 8 bits of each are used. E.g. "123456789" gives 0x4B37. The value is returned
     * as is: on the wire the low byte goes first.
     */
    public static int calcModbusCrc(int[] data) {
        int crc = 0xFFFF;
        for (int v : data) {
            crc ^= v & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc & 0xFFFF;
    }
}
