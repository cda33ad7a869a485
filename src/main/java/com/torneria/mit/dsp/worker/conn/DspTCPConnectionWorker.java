/*
 * TCP connection worker for the DSP protocol, built on the base TCP worker. It sets the packet
 * timeout to the TCP constant, creates one broadcast device worker for its connection node on
 * demand, and keeps a connection state of its own.
 */
package com.torneria.mit.dsp.worker.conn;

import com.torneria.dsxp.driver.DsxpBroadcastDeviceWorker;
import com.torneria.dsxp.driver.simple.conn.AbstractTCPConnectionWorker;
import com.torneria.dsxp.driver.state.ConnectionState;
import com.torneria.dsxp.tree.DsxpConnectionNode;
import com.torneria.mit.dsp.protocol.constants.MitDspConstants;
import com.torneria.mit.dsp.worker.device.broadcast.DspBroadcastDeviceWorker;

/**
 * DSP连接层实现：TCP连接声明
 */
public class DspTCPConnectionWorker extends AbstractTCPConnectionWorker {
    /**
     * Name under which this worker is listed as the TCP sub-protocol.
     */
    public static final String SUB_PROTOCOL_NAME = "tcp";

    private final DsxpConnectionNode node;
    private DsxpBroadcastDeviceWorker broadcastDeviceWorker;
    private final ConnectionState state = new ConnectionState();

    public DspTCPConnectionWorker(DsxpConnectionNode node) {
        super(node);
        this.node = node;
    }

    public int getPacketTimeout() {
        return MitDspConstants.TCP_PACKET_TIMEOUT;
    }

    public DsxpBroadcastDeviceWorker getBroadcastDevice() {
        // Built from this connection's node on the first call; the same instance is returned on
        // every later call.
        if(broadcastDeviceWorker==null){
            broadcastDeviceWorker = new DspBroadcastDeviceWorker(node);
        }
        return broadcastDeviceWorker;
    }

    public ConnectionState state() {
        // Always returns the same object created with this worker.
        return state;
    }
}
