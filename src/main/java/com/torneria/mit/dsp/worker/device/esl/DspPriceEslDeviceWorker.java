/*
 * Price-label ESL worker built on the simple ESL worker. Its display update writes the name, sale
 * price and sale discount as text fields. It also serves as a forward channel: after protocol
 * detection succeeds and params are refreshed, it is marked ready and builds forward drivers for
 * child addresses.
 */
package com.torneria.mit.dsp.worker.device.esl;

import com.torneria.dsxp.tree.DsxpDeviceNode;
import com.torneria.dsxp.util.SmallEndianByteUtils;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.constants.SimpleEslFields;
import com.torneria.mit.dsp.protocol.driver.ForwardDspDriver;
import com.torneria.mit.dsp.worker.device.esl.state.DspWeightESLState;
import com.torneria.mit.dsp.worker.device.forward.DataForwardDevice;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ESL 电子价签
 */
public class DspPriceEslDeviceWorker extends DspSimpleEslDeviceWorker implements DataForwardDevice {
    public static final String DEVICE_TYPE = "epl";
    private static final Logger log = LoggerFactory.getLogger(DspPriceEslDeviceWorker.class);
    /**
     * Set true only by initForward and never reset in this class, so forward setup runs once per
     * instance.
     */
    private boolean dataForwardReady = false;

    public DspPriceEslDeviceWorker(DsxpDeviceNode node) {
        super(node);
    }

    @Override
    public void updateDisplay() throws MitDspException {
        DspWeightESLState.DisplayInfo displayInfo = state().displayInfo();
        // 货物名，原价，折扣价
        writeSkuName(displayInfo.skuName);
        writeSalePrice(displayInfo.salePrice);
        writeSaleDiscount(displayInfo.saleDiscount);
    }

    private void writeSaleDiscount(String saleDiscount) throws MitDspException {
        writeText(SimpleEslFields.WRITE_SALE_DISCOUNT, saleDiscount);
    }

    private void writeSalePrice(String salePrice) throws MitDspException {
        writeText(SimpleEslFields.WRITE_SALE_PRICE, salePrice);
    }

    private void writeSkuSpec(String skuSpec) throws MitDspException {
        writeText(SimpleEslFields.WRITE_SKU_SPEC, skuSpec);
    }

    @Override
    public void initForward() throws MitDspException {
        if (dataForwardReady) {
            return;
        }
        if (!driver().protocolVersionDetect()) {
            // Throws without setting the ready flag, so the next call tries detection again.
            throw new MitDspException(node() + ":Can not setup data forward:protocolVersionDetect failed!");
        }
        updateParams();
        int protocolVersion = driver().protocolVersion();
        log.info("[{}] Setup forward channel with protocol[{}]", node(), SmallEndianByteUtils.intHex(protocolVersion));
        dataForwardReady = true;
    }

    @Override
    public ForwardDspDriver buildForwardDriver(int address) {
        // The forward driver wraps this device's driver and node together with the given child
        // address.
        return new ForwardDspDriver(driver(), node(), address);
    }
}
