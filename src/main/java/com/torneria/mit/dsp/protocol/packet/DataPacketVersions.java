/*
 * Protocol version codes, split into a 2.x group of three codes and a 3.x group of one code.
 * isValidVersion accepts exactly those four.
 */
package com.torneria.mit.dsp.protocol.packet;

public class DataPacketVersions {
    public static final int V21 = 0x21;
    public static final int V22 = 0x22;
    public static final int V23 = 0x23;

    public static final int V33 = 0x33;

    public static boolean isValidVersion(int version) {
        switch (version) {
        case V21:
        case V22:
        case V23:
        case V33:
            return true;
        default:
            return false;
        }
    }

    /**
     * Only V33 counts as 3.x. A new version code must be added both here or in isV2x and in
     * isValidVersion, or it will be rejected as invalid.
     */
    public static boolean isV3x(int version) {
        return version == V33;
    }

    public static boolean isV2x(int version) {
        switch (version) {
        case V21:
        case V22:
        case V23:
            return true;
        default:
            return false;
        }
    }
}
