/*
 * Empty subclass of DauWorkerState, returned by the scan DAU worker as its state.
 */
package com.torneria.mit.dsp.worker.dau.scan;

import com.torneria.dsxp.driver.state.DauWorkerState;

public class DspScanDauState extends DauWorkerState {


}
