// Stand-in for the host platform's serial factory implementation, over the jSerialComm library.
package com.torneria.dsxp.driver.serial;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class JSerialCommFactory implements SerialFactory {
    @Override
    public SerialLink open(String portName, int baudRate) throws IOException {
        SerialPort port;
        try {
            port = SerialPort.getCommPort(portName);
        } catch (SerialPortInvalidPortException e) {
            throw new IOException("Can not open serial port " + portName, e);
        }
        port.setComPortParameters(baudRate, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
        port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 100, 0);
        if (!port.openPort()) {
            throw new IOException("Can not open serial port " + portName);
        }
        return new SerialLink() {
            public InputStream input() {
                return port.getInputStream();
            }

            public OutputStream output() {
                return port.getOutputStream();
            }

            public void close() {
                port.closePort();
            }
        };
    }
}
