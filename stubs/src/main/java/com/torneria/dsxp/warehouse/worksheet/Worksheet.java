// Stand-in for the host platform's worksheet; assist mode 2 asks the devices to stay mute.
package com.torneria.dsxp.warehouse.worksheet;

public class Worksheet {
    private final int assistMode;

    public Worksheet(int assistMode) {
        this.assistMode = assistMode;
    }

    public int getAssistMode() {
        return assistMode;
    }
}
