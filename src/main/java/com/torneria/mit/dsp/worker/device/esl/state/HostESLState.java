/*
 * Host ESL state. It holds a host-specific flags object, key flags, display info and a weight
 * tracker state, each created once and returned by accessors. It also keeps settable host mode,
 * tare, counting, weight and inventory parameters, plus the configuration for child sensor
 * devices. The overridden displayInfo and flags narrow their return types, so callers get the host
 * classes without casting.
 */
package com.torneria.mit.dsp.worker.device.esl.state;

import com.torneria.mit.dsp.protocol.constants.HostModeCodes;
import com.torneria.mit.dsp.protocol.constants.MitDspConstants;
import com.torneria.mit.dsp.protocol.packet.content.type.DspDecimal;
import com.torneria.mit.dsp.worker.device.sensor.state.DspWeightTrackerState;

import lombok.Getter;
import lombok.Setter;

public class HostESLState extends EslDeviceState
{

    private final HostEslStateFlags flags = new HostEslStateFlags();
    private final HostEslKeyFlags keyFlags = new HostEslKeyFlags();

    private final HostEslDisplayInfo displayInfo = new HostEslDisplayInfo();

    @Getter
    private final DspWeightTrackerState trackerState = new DspWeightTrackerState();

    @Getter
    @Setter
    private int hostMode = HostModeCodes.NONE;
    @Getter
    @Setter
    private double highTare = 0.00;

    @Getter
    @Setter
    private DspDecimal cntApw = DspDecimal.valueOf(0.00);
    @Setter
    @Getter
    private DspDecimal cntInc = DspDecimal.valueOf(1.00);
    /**
     * Independent of displayInfo().cntUnit: both start as PCS, but setting one leaves the other
     * unchanged.
     */
    @Setter
    @Getter
    private String cntUnit = "PCS";


    @Setter
    @Getter
    private DspDecimal weightInc = DspDecimal.valueOf(MitDspConstants.DEFAULT_WEIGHT_INC);
    @Setter
    @Getter
    private DspDecimal weightCap = DspDecimal.valueOf(MitDspConstants.DEFAULT_WEIGHT_CAPACITY);

    /**
     * Always returns the same instance, so callers edit it in place rather than replacing it.
     */
    @Override
    public HostEslDisplayInfo displayInfo()
    {
        return this.displayInfo;
    }

    @Override
    public HostEslStateFlags flags()
    {
        return this.flags;
    }

    public HostEslKeyFlags keyFlags()
    {
        return this.keyFlags;
    }

    /**
     * Both bounds start at MitDspConstants.SAFETY_STOCK_OFF.
     */
    @Getter
    @Setter
    private DspDecimal inventoryMin = DspDecimal.valueOf(MitDspConstants.SAFETY_STOCK_OFF);
    @Getter
    @Setter
    private DspDecimal inventoryMax = DspDecimal.valueOf(MitDspConstants.SAFETY_STOCK_OFF);

    /**
     * Final and created with its defaults, so only its fields can change.
     */
    @Getter
    private final HostEslChildrenDeviceConf childrenDeviceConf = new HostEslChildrenDeviceConf();

}
