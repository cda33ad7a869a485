/*
 * Declares the contract for devices that set up forwarding and build a forward driver for an
 * address.
 */
package com.torneria.mit.dsp.worker.device.forward;

import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.driver.ForwardDspDriver;

public interface DataForwardDevice {

  void initForward() throws MitDspException;

  ForwardDspDriver buildForwardDriver(int addr);
}
