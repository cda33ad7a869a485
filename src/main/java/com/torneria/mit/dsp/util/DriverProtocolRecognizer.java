package com.torneria.mit.dsp.util;

import com.torneria.dsxp.util.ExceptionUtils;
import com.torneria.mit.dsp.worker.device.AbstractDspDeviceWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Detects a device's protocol version, then its sub-version, each once. A failed step is tried again
 * on the next detect(); clearing a flag makes that step, and for the version also the sub-version,
 * start over.
 */
public class DriverProtocolRecognizer {
    private static final Logger log = LoggerFactory.getLogger(DriverProtocolRecognizer.class);

    private final AbstractDspDeviceWorker worker;
    private volatile boolean protocolVersionReady;
    private volatile boolean subProtocolVersionReady;

    /**
     * Runs in the worker's field initialiser, before its driver exists, so it only keeps the worker.
     */
    public DriverProtocolRecognizer(AbstractDspDeviceWorker worker) {
        this.worker = worker;
    }

    /**
     * Never throws: a failure, including a worker with no driver yet, leaves the flag not ready.
     */
    public void detect() {
        try {
            if (!protocolVersionReady) {
                subProtocolVersionReady = false;
                protocolVersionReady = worker.protocolDetect();
                if (!protocolVersionReady) {
                    return;
                }
            }
            if (!subProtocolVersionReady) {
                subProtocolVersionReady = worker.subProtocolDetect();
            }
        } catch (Exception e) {
            log.warn("{}: Error on protocol detect,{}", worker.node(), ExceptionUtils.getMessage(e));
        }
    }

    public void setProtocolVersionReady(boolean protocolVersionReady) {
        this.protocolVersionReady = protocolVersionReady;
    }

    public void setSubProtocolVersionReady(boolean subProtocolVersionReady) {
        this.subProtocolVersionReady = subProtocolVersionReady;
    }
}
