// Stand-in for the host platform's warehouse exception.
package com.torneria.dsxp.warehouse;

import com.torneria.dsxp.DsxpException;

public class WarehouseException extends DsxpException {
    public WarehouseException(String message) {
        super(message);
    }

    public WarehouseException(String message, Throwable cause) {
        super(message, cause);
    }
}
