// Stand-in for the host platform's TCP connection worker: a socket to the "host" and "port" props.
package com.torneria.dsxp.driver.simple.conn;

import com.torneria.dsxp.tree.DsxpConnectionNode;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public abstract class AbstractTCPConnectionWorker extends AbstractStreamConnectionWorker {
    private Socket socket;

    public AbstractTCPConnectionWorker(DsxpConnectionNode node) {
        super(node);
    }

    @Override
    protected Closeable openLink() throws IOException {
        String host = node().getDef().props().getOrDefault("host", "localhost");
        int port = Integer.parseInt(node().getDef().props().get("port"));
        socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), 1000);
        socket.setTcpNoDelay(true);
        return socket;
    }

    @Override
    protected InputStream input() throws IOException {
        return socket.getInputStream();
    }

    @Override
    protected OutputStream output() throws IOException {
        return socket.getOutputStream();
    }
}
