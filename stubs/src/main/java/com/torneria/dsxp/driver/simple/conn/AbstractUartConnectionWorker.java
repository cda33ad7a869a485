// Stand-in for the host platform's UART connection worker: the "port" (and "baud_rate") props
// opened through the SerialFactory.
package com.torneria.dsxp.driver.simple.conn;

import com.torneria.dsxp.driver.serial.SerialFactory;
import com.torneria.dsxp.tree.DsxpConnectionNode;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class AbstractUartConnectionWorker extends AbstractStreamConnectionWorker {
    private final SerialFactory serialFactory;
    private SerialFactory.SerialLink serialLink;

    public AbstractUartConnectionWorker(DsxpConnectionNode node, SerialFactory serialFactory) {
        super(node);
        this.serialFactory = serialFactory;
    }

    @Override
    protected Closeable openLink() throws IOException {
        String baud = node().getDef().props().getOrDefault("baud_rate", "115200");
        serialLink = serialFactory.open(node().getDef().props().get("port"), Integer.parseInt(baud));
        return serialLink;
    }

    @Override
    protected InputStream input() {
        return serialLink.input();
    }

    @Override
    protected OutputStream output() {
        return serialLink.output();
    }
}
