// Stand-in for the host platform's state of a worksheet item task; flowDir 2 is outgoing.
package com.torneria.dsxp.warehouse.worksheet.task;

import java.math.BigDecimal;

public class WorksheetItemPerformTaskState {
    private volatile BigDecimal planQty;
    private volatile BigDecimal completeQty;
    private volatile int flowDir;
    private volatile boolean finish;

    public BigDecimal getPlanQty() {
        return planQty;
    }

    public void setPlanQty(BigDecimal planQty) {
        this.planQty = planQty;
    }

    public BigDecimal getCompleteQty() {
        return completeQty;
    }

    public void setCompleteQty(BigDecimal completeQty) {
        this.completeQty = completeQty;
    }

    public int getFlowDir() {
        return flowDir;
    }

    public void setFlowDir(int flowDir) {
        this.flowDir = flowDir;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }
}
