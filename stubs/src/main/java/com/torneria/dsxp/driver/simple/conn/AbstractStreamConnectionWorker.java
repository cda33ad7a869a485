// Stand-in for the host platform's stream connection base: opens its link on first write, a reader
// thread fills the receive buffer, and a broken link is reopened by the next write.
package com.torneria.dsxp.driver.simple.conn;

import com.torneria.dsxp.driver.DsxpConnectionWorker;
import com.torneria.dsxp.tree.DsxpConnectionNode;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractStreamConnectionWorker extends AbstractDataChannel implements DsxpConnectionWorker {
    private static final Logger log = LoggerFactory.getLogger(AbstractStreamConnectionWorker.class);

    private final DsxpConnectionNode connectionNode;
    private volatile Closeable link;
    private OutputStream output;

    protected AbstractStreamConnectionWorker(DsxpConnectionNode node) {
        super(node);
        this.connectionNode = node;
    }

    @Override
    public DsxpConnectionNode node() {
        return connectionNode;
    }

    @Override
    public void convertProps() {
    }

    /** Opens the link and returns it; input() and output() are read right after. */
    protected abstract Closeable openLink() throws IOException;

    protected abstract InputStream input() throws IOException;

    protected abstract OutputStream output() throws IOException;

    @Override
    public synchronized void write(byte[] buffer, int offset, int len) throws DsxpChannelException {
        try {
            if (link == null) {
                link = openLink();
                output = output();
                startReader(link, input());
            }
            output.write(buffer, offset, len);
            output.flush();
        } catch (IOException e) {
            closeLink(link);
            throw new DsxpChannelException(node() + ": " + e.getMessage(), e);
        }
    }

    private void startReader(Closeable current, InputStream in) {
        Thread reader = new Thread(() -> {
            byte[] buf = new byte[1024];
            try {
                while (current == link) {
                    try {
                        int n = in.read(buf);
                        if (n < 0) {
                            break;
                        }
                        dataBuffer().push(buf, 0, n);
                    } catch (InterruptedIOException e) {
                        // a serial read timeout: keep reading
                    }
                }
            } catch (IOException e) {
                log.debug("{}: link closed, {}", node(), e.getMessage());
            }
            closeLink(current);
        }, "conn-" + node());
        reader.setDaemon(true);
        reader.start();
    }

    private synchronized void closeLink(Closeable current) {
        if (current != null && current == link) {
            link = null;
            try {
                current.close();
            } catch (IOException ignored) {
                // already broken
            }
        }
    }

    @Override
    public void onDestroy() {
        closeLink(link);
    }
}
