/*
 * Plain mutable holder that carries a gate role number and two URI strings, one for the gate
 * device and one for the DAU. It has no logic beyond its getters and setters.
 */
package com.torneria.mit.dsp.worker.dau.io.event;

public class GateCheckEventData {
    private int gateRole;
    private String gateDeviceUri;
    private String dauUri;


    public int getGateRole() {
        return gateRole;
    }

    public void setGateRole(int gateRole) {
        this.gateRole = gateRole;
    }

    public String getGateDeviceUri() {
        return gateDeviceUri;
    }

    public void setGateDeviceUri(String gateDeviceUri) {
        this.gateDeviceUri = gateDeviceUri;
    }

    public String getDauUri() {
        return dauUri;
    }

    public void setDauUri(String dauUri) {
        this.dauUri = dauUri;
    }
}
