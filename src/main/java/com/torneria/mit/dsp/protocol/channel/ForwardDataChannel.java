/*
 * Presents a device-tree node as a data channel that has no link of its own. Every write goes
 * straight to the channel of the given DspDriver, and the packet timeout is derived from that same
 * channel.
 */
package com.torneria.mit.dsp.protocol.channel;

import com.torneria.dsxp.driver.simple.conn.AbstractDataChannel;
import com.torneria.dsxp.driver.simple.conn.DsxpChannelException;
import com.torneria.dsxp.tree.DsxpDeviceTreeNode;
import com.torneria.mit.dsp.protocol.driver.DspDriver;

public class ForwardDataChannel extends AbstractDataChannel {

    private final DspDriver driver;

    public ForwardDataChannel(DsxpDeviceTreeNode node, DspDriver driver) {
        super(node);
        this.driver = driver;
    }

    @Override
    public void write(byte[] buffer, int offset, int len) throws DsxpChannelException {
        driver.channel().write(buffer, offset, len);
    }

    @Override
    public int getPacketTimeout() {
        // Allows twice the driver channel's timeout; a channel timeout of 300 gives 600 here.
        return driver.channel().getPacketTimeout() * 2;
    }

}
