/*
 * Weight ESL worker that also acts as a data-forwarding device: initForward prepares the forward
 * channel once, and buildForwardDriver creates ForwardDspDriver instances that share this worker's
 * driver and node for a given address.
 */
package com.torneria.mit.dsp.worker.device.esl;

import com.torneria.dsxp.tree.DsxpDeviceNode;
import com.torneria.dsxp.util.SmallEndianByteUtils;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.driver.ForwardDspDriver;
import com.torneria.mit.dsp.worker.device.forward.DataForwardDevice;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DspWeightEslDeviceWorker extends DspSimpleEslDeviceWorker
		implements DataForwardDevice {

	private static final Logger log = LoggerFactory.getLogger(DspWeightEslDeviceWorker.class);

	public static final String DEVICE_TYPE = "weight_esl";

	/**
	 * Set only after initForward succeeds, so later calls return at once; a failed protocol
	 * detection leaves it false and the next call tries again.
	 */
	private boolean dataForwardReady;

	public DspWeightEslDeviceWorker(final DsxpDeviceNode node) {
		super(node);
		this.dataForwardReady = false;
	}

	@Override
	public void initForward() throws MitDspException {
		if (dataForwardReady) {
			return;
		}
		if (!driver().protocolVersionDetect()) {
			throw new MitDspException(node() + ":Can not setup data forward:protocolVersionDetect failed!");
		}
		updateParams();

		int protocolVersion = driver().protocolVersion();
		log.info("[{}] Setup forward channel with protocol[{}]", node(), SmallEndianByteUtils.intHex(protocolVersion));

		dataForwardReady = true;
	}

	@Override
	public ForwardDspDriver buildForwardDriver(int address) {
		return new ForwardDspDriver(driver(), node(), address);
	}

}
