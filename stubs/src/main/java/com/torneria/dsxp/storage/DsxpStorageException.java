// Stand-in for the host platform's storage exception.
package com.torneria.dsxp.storage;

import com.torneria.dsxp.DsxpException;

public class DsxpStorageException extends DsxpException {
    public DsxpStorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
