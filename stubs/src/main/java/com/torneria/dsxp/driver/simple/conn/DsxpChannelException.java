// Stand-in for the host platform's DsxpChannelException: only the members this plug-in calls.
package com.torneria.dsxp.driver.simple.conn;

import com.torneria.dsxp.DsxpException;

public class DsxpChannelException extends DsxpException {

    public DsxpChannelException(String message) {
        super(message);
    }

    public DsxpChannelException(String message, Throwable cause) {
        super(message, cause);
    }
}
