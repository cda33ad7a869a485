/*
 * Gate DAU state, with no fields beyond the base DAU worker state.
 */
package com.torneria.mit.dsp.worker.dau.io;

import com.torneria.dsxp.driver.state.DauWorkerState;

public class DspGateDauState extends DauWorkerState {

}
