/*
 * Host display content that adds a count unit, planned and completed quantities, a delta text and
 * an image support switch to the base display fields. The quantities and delta stay null until
 * assigned, cntUnit starts as PCS and imageSupport starts as true.
 */
package com.torneria.mit.dsp.worker.device.esl.state;

import com.torneria.mit.dsp.protocol.packet.content.type.DspDecimal;
import com.torneria.mit.dsp.protocol.packet.content.type.DspText;

public  class HostEslDisplayInfo extends EslDeviceState.DisplayInfo
{

    public DspText cntUnit = DspText.valueOf("PCS");
    public DspDecimal qtyPlanned = null;
    public DspDecimal qtyCompleted = null;
    public DspText qtyDelta = null;
    public boolean imageSupport = true;

}
