/*
 * Picks and builds the DspDriver for a device node from where it sits in the device tree. A node
 * whose parent device's worker is a DataForwardDevice gets a ForwardDspDriver made by that parent.
 * Every other node, including one with no parent device, gets a DefaultDspDriver bound to its
 * DAU's connection. Both paths use parseAddress, so both carry the numeric tail of the device ID.
 */
package com.torneria.mit.dsp.util;

import com.torneria.dsxp.driver.DsxpWorker;
import com.torneria.dsxp.driver.simple.conn.DataChannelConnection;
import com.torneria.dsxp.tree.DsxpDeviceNode;
import com.torneria.dsxp.util.DeviceIdUtils;
import com.torneria.mit.dsp.protocol.driver.DefaultDspDriver;
import com.torneria.mit.dsp.protocol.driver.DspDriver;
import com.torneria.mit.dsp.protocol.driver.ForwardDspDriver;
import com.torneria.mit.dsp.worker.device.forward.DataForwardDevice;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DspDriverUtils {
    private static final Logger log = LoggerFactory.getLogger(DspDriverUtils.class);

    public static DspDriver buildFromNode(DsxpDeviceNode deviceNode) {
        DsxpDeviceNode parentDeviceNode = deviceNode.getParentDeviceNode();
        if (parentDeviceNode == null) {
            return buildDefaultDriver(deviceNode);
        }
        DsxpWorker parentDevice = parentDeviceNode.getWorker();
        if (parentDevice instanceof DataForwardDevice) {
            return buildForwardDriver(deviceNode, (DataForwardDevice) parentDevice);
        } else {
            return buildDefaultDriver(deviceNode);
        }
    }

    private static ForwardDspDriver buildForwardDriver(DsxpDeviceNode deviceNode, DataForwardDevice forwardDevice){
        return forwardDevice.buildForwardDriver(parseAddress(deviceNode));
    }

    private static DefaultDspDriver buildDefaultDriver(DsxpDeviceNode deviceNode) {
        int address = parseAddress(deviceNode);
        return new DefaultDspDriver(getDataChannel(deviceNode), address);
    }

    /**
     * Falls back to -1 when the tail of the device ID is not an integer; a negative address is
     * only logged and is still returned to the caller.
     */
    private static int parseAddress(DsxpDeviceNode node) {
        int address = DeviceIdUtils.getTailIdAsInt(node.getDeviceDef().getDeviceId(), -1);
        if (address < 0) {
            log.error("{}:Invalid address:{}", node, address);
        }
        return address;
    }

    private static DataChannelConnection getDataChannel(DsxpDeviceNode deviceNode) {
        // The cast throws ClassCastException if the connection node's worker is not a
        // DataChannelConnection.
        return (DataChannelConnection) deviceNode.getParentDauNode().getConnNode().getWorker();
    }

}
