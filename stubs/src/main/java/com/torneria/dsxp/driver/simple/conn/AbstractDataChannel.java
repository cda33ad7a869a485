// Stand-in for the host platform's AbstractDataChannel: only the members this plug-in calls.
package com.torneria.dsxp.driver.simple.conn;

import com.torneria.dsxp.tree.DsxpDeviceTreeNode;
import com.torneria.dsxp.util.PacketCounter;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A data channel whose received bytes are pushed into {@link #dataBuffer()} and read back with
 * timeouts. Subclasses supply the sending side and the packet timeout.
 */
public abstract class AbstractDataChannel implements DataChannelConnection {
    private final DsxpDeviceTreeNode node;
    private final ReentrantLock locker = new ReentrantLock();
    private final PacketCounter packetCounter = new PacketCounter();
    private final DataBuffer dataBuffer = new DataBuffer();

    public AbstractDataChannel(DsxpDeviceTreeNode node) {
        this.node = node;
    }

    public DataBuffer dataBuffer() {
        return dataBuffer;
    }

    @Override
    public abstract void write(byte[] buffer, int offset, int len) throws DsxpChannelException;

    @Override
    public abstract int getPacketTimeout();

    @Override
    public ReentrantLock locker() {
        return locker;
    }

    @Override
    public PacketCounter getPacketCounter() {
        return packetCounter;
    }

    @Override
    public void clearBuffer() {
        dataBuffer.clear();
    }

    @Override
    public boolean waitByte(byte b, int timeout) throws DsxpChannelException {
        long deadline = System.currentTimeMillis() + timeout;
        while (true) {
            int v = dataBuffer.read((int) Math.max(deadline - System.currentTimeMillis(), 0));
            if (v < 0) {
                return false;
            }
            if ((byte) v == b) {
                return true;
            }
        }
    }

    @Override
    public byte readByte(int timeout) throws DsxpChannelException {
        int v = dataBuffer.read(timeout);
        if (v < 0) {
            throw new DsxpChannelException(this + ": no byte within " + timeout + "ms");
        }
        return (byte) v;
    }

    @Override
    public void readBytes(byte[] buf, int offset, int len, int timeout) throws DsxpChannelException {
        int n = dataBuffer.read(buf, offset, len, timeout);
        if (n < len) {
            throw new DsxpChannelException(this + ": read " + n + " of " + len + " bytes within " + timeout + "ms");
        }
    }

    @Override
    public String toString() {
        return node == null ? getClass().getSimpleName() : node.identifier();
    }
}
