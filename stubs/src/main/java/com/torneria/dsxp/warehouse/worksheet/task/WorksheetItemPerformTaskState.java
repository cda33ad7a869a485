// Stand-in for the host platform's state of a worksheet item task; flowDir 2 is outgoing.
package com.torneria.dsxp.warehouse.worksheet.task;

import java.math.BigDecimal;

public class WorksheetItemPerformTaskState {
    private final BigDecimal planQty;
    private final BigDecimal completeQty;
    private final int flowDir;
    private volatile boolean finish;

    public WorksheetItemPerformTaskState(BigDecimal planQty, BigDecimal completeQty, int flowDir) {
        this.planQty = planQty;
        this.completeQty = completeQty;
        this.flowDir = flowDir;
    }

    public BigDecimal getPlanQty() {
        return planQty;
    }

    public BigDecimal getCompleteQty() {
        return completeQty;
    }

    public int getFlowDir() {
        return flowDir;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }
}
