// Stand-in for the host platform's connection worker type.
package com.torneria.dsxp.driver;

public interface DsxpConnectionWorker extends DsxpWorker {
    DsxpBroadcastDeviceWorker getBroadcastDevice();
}
