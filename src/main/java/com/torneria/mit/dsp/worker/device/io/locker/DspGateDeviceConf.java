/*
 * Resolves a gate's configuration on top of the shared child IO settings, adding the list of
 * output pins parsed from the device id by IOPinConfUtils.
 */
package com.torneria.mit.dsp.worker.device.io.locker;

import com.torneria.dsxp.define.DsxpDeviceDefinition;
import com.torneria.dsxp.tree.DsxpDeviceNode;
import com.torneria.dsxp.util.ListUtils;
import com.torneria.mit.dsp.util.IOPinConfUtils;
import com.torneria.mit.dsp.worker.device.io.ChildIoDeviceConf;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DspGateDeviceConf extends ChildIoDeviceConf {
    private static final Logger log = LoggerFactory.getLogger(DspGateDeviceConf.class);
    private final DsxpDeviceNode node;
    private final List<Integer> outputPins = ListUtils.newArrayList();

    public DspGateDeviceConf(final DsxpDeviceNode deviceNode) {
        super(deviceNode);
        node = deviceNode;
    }

    @Override
    public void resolveProps() {
        super.resolveProps();
        final DsxpDeviceDefinition def = node.getDeviceDef();
        try {
            // Parsing runs before the list is cleared, so a failed parse leaves the previously
            // resolved pins, empty at first, in place and only logs the error.
            final IOPinConfUtils.PinConf pinConf = IOPinConfUtils.parsePinConf(def.getDeviceId());
            outputPins.clear();
            outputPins.addAll(pinConf.outputPins);
        } catch (Exception e) {
            log.error("{}:Error on parse gate pin conf.", node, e);
        }
    }

    /**
     * Returns the field itself, so callers see the pins of any later resolveProps call.
     */
    public List<Integer> getOutputPins() {
        return outputPins;
    }
}
