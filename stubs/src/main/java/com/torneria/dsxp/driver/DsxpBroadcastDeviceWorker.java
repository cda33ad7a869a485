// Stand-in for the host platform's broadcast device type (a marker).
package com.torneria.dsxp.driver;

public interface DsxpBroadcastDeviceWorker extends DsxpWorker {
}
