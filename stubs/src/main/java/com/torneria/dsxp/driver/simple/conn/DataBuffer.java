// Stand-in for the host platform's DataBuffer: only the members this plug-in calls.
package com.torneria.dsxp.driver.simple.conn;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Thread-safe FIFO of received bytes. A reader thread (or a forwarding driver) pushes, a decoder
 * reads with a timeout: bytes already pushed are returned at once, otherwise the read waits up to
 * the timeout for more.
 */
public class DataBuffer {
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition arrived = lock.newCondition();
    private byte[] bytes = new byte[1024];
    private int head;
    private int tail;

    public void push(byte[] data, int offset, int len) {
        lock.lock();
        try {
            if (tail + len > bytes.length) {
                int size = tail - head;
                byte[] target = size + len > bytes.length ? new byte[Math.max(bytes.length * 2, size + len)] : bytes;
                System.arraycopy(bytes, head, target, 0, size);
                bytes = target;
                head = 0;
                tail = size;
            }
            System.arraycopy(data, offset, bytes, tail, len);
            tail += len;
            arrived.signalAll();
        } finally {
            lock.unlock();
        }
    }

    public void clear() {
        lock.lock();
        try {
            head = 0;
            tail = 0;
        } finally {
            lock.unlock();
        }
    }

    /**
     * The next byte as 0..255, or -1 when none arrives within timeout ms.
     */
    public int read(int timeout) {
        lock.lock();
        try {
            if (!await(1, deadline(timeout))) {
                return -1;
            }
            return bytes[head++] & 0xFF;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Reads up to len bytes into buf, waiting at most timeout ms for all of them; returns how many
     * were read (less than len only on timeout).
     */
    public int read(byte[] buf, int offset, int len, int timeout) {
        long deadline = deadline(timeout);
        int count = 0;
        lock.lock();
        try {
            while (true) {
                int n = Math.min(len - count, tail - head);
                System.arraycopy(bytes, head, buf, offset + count, n);
                head += n;
                count += n;
                if (count == len || !await(1, deadline)) {
                    return count;
                }
            }
        } finally {
            lock.unlock();
        }
    }

    private static long deadline(int timeout) {
        return System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(Math.max(timeout, 0));
    }

    // Waits, holding the lock, until n bytes are available or the deadline passes.
    private boolean await(int n, long deadline) {
        while (tail - head < n) {
            long left = deadline - System.nanoTime();
            if (left <= 0) {
                return false;
            }
            try {
                arrived.awaitNanos(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }
}
