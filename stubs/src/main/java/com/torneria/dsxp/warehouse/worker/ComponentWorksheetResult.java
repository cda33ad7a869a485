// Stand-in for the host platform's result of a worksheet item start; async means it finishes later.
package com.torneria.dsxp.warehouse.worker;

public class ComponentWorksheetResult {
    private boolean async;

    public boolean isAsync() {
        return async;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }
}
