/*
 * Serial-port connection worker for the DSP protocol, built on the base UART worker, which
 * receives the node and serial factory. It sets the packet timeout to the UART constant, creates
 * one broadcast device worker for its node on demand, and keeps its own connection state.
 */
package com.torneria.mit.dsp.worker.conn;

import com.torneria.dsxp.driver.serial.SerialFactory;
import com.torneria.dsxp.driver.simple.conn.AbstractUartConnectionWorker;
import com.torneria.dsxp.driver.state.ConnectionState;
import com.torneria.dsxp.tree.DsxpConnectionNode;
import com.torneria.mit.dsp.protocol.constants.MitDspConstants;
import com.torneria.mit.dsp.worker.device.broadcast.DspBroadcastDeviceWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DSP连接层实现：串口连接声明
 */
public class DspUartConnectionWorker extends AbstractUartConnectionWorker {
    private static final Logger log = LoggerFactory.getLogger(DspUartConnectionWorker.class);
    
    /**
     * Name under which this worker is listed as the UART sub-protocol.
     */
    public static final String SUB_PROTOCOL_NAME = "uart";

    private final DsxpConnectionNode node;
    private DspBroadcastDeviceWorker broadcastDeviceWorker;
    private final ConnectionState state = new ConnectionState();

    /**
     * The serial factory goes only to the base class; the node is also kept here for building the
     * broadcast device.
     */
    public DspUartConnectionWorker(DsxpConnectionNode node, SerialFactory serialFactory) {
        super(node, serialFactory);
        this.node = node;
    }

    public int getPacketTimeout() {
        return MitDspConstants.UART_PACKET_TIMEOUT;
    }

    /**
     * The return type is narrowed to the DSP broadcast worker, so callers get it without a cast.
     */
    @Override
    public DspBroadcastDeviceWorker getBroadcastDevice() {
        if(broadcastDeviceWorker==null){
            // Created on the first call and reused on every later call.
            broadcastDeviceWorker = new DspBroadcastDeviceWorker(node);
        }
        return broadcastDeviceWorker;
    }

    public ConnectionState state() {
        // Always returns the same object created with this worker.
        return state;
    }


}
