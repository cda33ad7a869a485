// Stand-in for the host platform's DataChannelConnection: only the members this plug-in calls.
package com.torneria.dsxp.driver.simple.conn;

import com.torneria.dsxp.util.PacketCounter;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A byte channel to a bus of devices. Timeouts are in milliseconds.
 */
public interface DataChannelConnection {

    /** The same lock on every call; held around each write/read exchange. */
    ReentrantLock locker();

    /** The same channel-wide counter on every call. */
    PacketCounter getPacketCounter();

    /** Drops every byte received so far. */
    void clearBuffer();

    void write(byte[] buffer, int offset, int len) throws DsxpChannelException;

    int getPacketTimeout();

    /** Consumes bytes until b is read (true) or the timeout passes (false). */
    boolean waitByte(byte b, int timeout) throws DsxpChannelException;

    /** The next byte, or an exception when none arrives in time. */
    byte readByte(int timeout) throws DsxpChannelException;

    /** Exactly len bytes into buf from offset, or an exception when they do not arrive in time. */
    void readBytes(byte[] buf, int offset, int len, int timeout) throws DsxpChannelException;
}
