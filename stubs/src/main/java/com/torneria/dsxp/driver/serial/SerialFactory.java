// Stand-in for the host platform's serial port factory: opens a named port as a pair of streams.
package com.torneria.dsxp.driver.serial;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface SerialFactory {
    SerialLink open(String portName, int baudRate) throws IOException;

    interface SerialLink extends Closeable {
        InputStream input();

        OutputStream output();
    }
}
