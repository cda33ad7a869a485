/*
 * Builds DSP driver group workers for tree nodes, giving each new worker the serial factory
 * received at construction.
 */
package com.torneria.mit.dsp.worker;

import com.torneria.dsxp.driver.AbstractDsxpDriverGroupBuilder;
import com.torneria.dsxp.driver.DsxpDriverGroupWorker;
import com.torneria.dsxp.driver.serial.SerialFactory;
import com.torneria.dsxp.tree.DsxpDriverGroupNode;
import com.torneria.mit.dsp.worker.driver.DspDriverGroupWorker;

/**
 * 标准Dsp通道构造器
 */
public class DspDriverGroupBuilder extends AbstractDsxpDriverGroupBuilder {
    private final SerialFactory serialFactory;

    public DspDriverGroupBuilder(SerialFactory serialFactory) {
        // The properties resource name is handed to the base builder.
        super("dsxp-mit-dsp.properties");
        this.serialFactory = serialFactory;
    }

    public DsxpDriverGroupWorker buildDriverGroup(DsxpDriverGroupNode node) throws Exception {
        // Every call creates a new worker, and all of them share the one serial factory.
        return new DspDriverGroupWorker(node, this.serialFactory);
    }
}
