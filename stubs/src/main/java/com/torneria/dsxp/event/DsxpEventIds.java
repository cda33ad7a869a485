// Stand-in for the host platform's event ids: an id joins a group and a code.
package com.torneria.dsxp.event;

public final class DsxpEventIds {
    public static final int DEVICE_CONNECTION_STATE = eventId(0x1000000, 0x1);

    private DsxpEventIds() {
    }

    public static int eventId(int group, int code) {
        return group | code;
    }
}
