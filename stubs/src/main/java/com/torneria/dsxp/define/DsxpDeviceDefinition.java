// Stand-in for the host platform's device definition: type (the "device" attribute) and bus/pin id.
package com.torneria.dsxp.define;

public class DsxpDeviceDefinition extends DsxpNodeDefinition {
    private final String deviceType;
    private final String deviceId;

    public DsxpDeviceDefinition(String identifier, String deviceType, String deviceId) {
        super(identifier);
        this.deviceType = deviceType;
        this.deviceId = deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
