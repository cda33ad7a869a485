// Stand-in for the host platform's device state: online flag and packet counter.
package com.torneria.dsxp.driver.state;

import com.torneria.dsxp.util.PacketCounter;

public class DeviceWorkerState {
    private volatile boolean online;
    private PacketCounter packetCounter;

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public PacketCounter getPacketCounter() {
        return packetCounter;
    }

    public void setPacketCounter(PacketCounter packetCounter) {
        this.packetCounter = packetCounter;
    }
}
