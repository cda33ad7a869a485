// Stand-in for the host platform's DsxpException: only the members this plug-in calls.
package com.torneria.dsxp;

public class DsxpException extends Exception {

    public DsxpException() {
    }

    public DsxpException(String message) {
        super(message);
    }

    public DsxpException(String message, Throwable cause) {
        super(message, cause);
    }

    public DsxpException(Throwable cause) {
        super(cause);
    }

    public DsxpException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
