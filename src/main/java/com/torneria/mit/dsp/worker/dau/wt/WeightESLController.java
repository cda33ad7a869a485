/*
 * Keeps the ESL devices of one DAU node and, on each updateESLs call, writes the node's bin name
 * and the bound component's SKU into every device's display info, pushes the updates, then turns
 * pending button marks into listener calls and async events. Nothing refreshes until a component
 * is set. Lighting commands go to every device and log failures per device.
 */
package com.torneria.mit.dsp.worker.dau.wt;

import com.torneria.dsxp.event.DsxpEventContext;
import com.torneria.dsxp.tree.DsxpDauNode;
import com.torneria.dsxp.util.ListUtils;
import com.torneria.dsxp.warehouse.component.WarehouseComponent;
import com.torneria.dsxp.warehouse.component.conf.ComponentName;
import com.torneria.dsxp.warehouse.component.conf.WarehouseSku;
import com.torneria.dsxp.warehouse.utils.ComponentConfUtils;
import com.torneria.mit.dsp.MitDspEvents;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.worker.device.esl.EslDevice;
import com.torneria.mit.dsp.worker.device.esl.state.EslDeviceState;

import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeightESLController {

    private final static Logger log = LoggerFactory.getLogger(WeightESLController.class);

    /**
     * Filled by addDevice and emptied by clearDevices; getDevices returns this same list.
     */
    private final List<EslDevice> devices = ListUtils.newArrayList();
    private final DsxpDauNode dauNode;
    private WarehouseComponent component;
    private EslBtnListener btnListener;

    public WeightESLController(DsxpDauNode dauNode) {
        this.dauNode = dauNode;
    }

    public void setComponent(WarehouseComponent component) {
        this.component = component;
    }

    public void clearDevices() {
        this.devices.clear();
    }

    public void addDevice(EslDevice device) {
        this.devices.add(device);
    }

    /**
     * 更新ESL状态。
     */
    public void updateESLs() throws MitDspException {
        // Without a bound component nothing is written or flushed, and button marks stay pending
        // until a later call.
        if (this.component == null) {
            return;
        }

        // Display data is set before flush so each device update sends the new text; buttons are
        // handled last.
        setESLState();
        flush();
        resolveBtnState();
    }

    private void flush() {
        for (EslDevice device : this.devices) {
            // A failing device is logged and the rest still update.
            try {
                device.update();
            } catch (Exception e) {
                log.error("Error on update ESL:", e);
            }
        }
    }

    private void setESLState() throws MitDspException { for (EslDevice device : this.devices) {
            setESLState(device);
        }
    }

    private void setESLState(EslDevice device) {
        // The SKU comes from the component's conf container and the bin name from the node's
        // ComponentName conf; both are looked up again for every device.
        WarehouseSku skuConf =
                ComponentConfUtils.getSkuConf(this.component.getConfContainer());
        ComponentName componentName = ComponentConfUtils.getConf(
                this.dauNode,
                1,
                ComponentName.class
        );

        EslDeviceState eslState = device.state();
        EslDeviceState.DisplayInfo displayInfo = eslState.displayInfo();

        // Null when no ComponentName is configured.
        displayInfo.binNo = (componentName == null) ? null : componentName.toString();
        if(skuConf != null) {
            displayInfo.skuName = skuConf.getName();
            displayInfo.skuNo = skuConf.getNo();
            displayInfo.skuSpec = skuConf.getSpec();
        } else {
            // Without a SKU every text field shows the same placeholder.
            displayInfo.skuName = "[---]";
            displayInfo.skuNo = "[---]";
            displayInfo.skuSpec = "[---]";
        }
    }

    private void resolveBtnState() {
        for (EslDevice esl : this.devices) {
            EslDeviceState eslState = esl.state();
            // Each mark is cleared before notifying, so a press is delivered once even if the
            // listener throws; long press is checked first when both marks are set.
            if (eslState.isBtnLongPressedMark()) {
                eslState.setBtnLongPressedMark(false);
                notifyESLLongPress(esl);
            }
            if (eslState.isBtnPressedMark()) {
                eslState.setBtnPressedMark(false);
                notifyESLPress(esl);
            }
        }
    }

    private void notifyESLPress(EslDevice esl) {
        // The local listener runs synchronously before the async WT_ESL_PRESS event, whose payload
        // is the device identifier.
        if (this.btnListener != null) {
            this.btnListener.onEslBtnPress(esl);
        }

        DsxpEventContext eventContext = this.dauNode.tree().getEventContext();
        String eslId = esl.node().getDef().identifier();

        log.info("[{}]:ESL({}) Press", this.dauNode.getDef(), eslId);
        eventContext.emitAsync(this.dauNode, MitDspEvents.WT_ESL_PRESS, eslId);
    }

    private void notifyESLLongPress(EslDevice esl) {
        // Same order as a short press, with WT_ESL_LONG_PRESS as the event.
        if (this.btnListener != null) {
            this.btnListener.onEslBtnLongPress(esl);
        }

        DsxpEventContext eventContext = this.dauNode.tree().getEventContext();
        String eslId = esl.node().getDef().identifier();

        log.info("[{}]:ESL({}) Long Press", this.dauNode.getDef(), eslId);
        eventContext.emitAsync(this.dauNode, MitDspEvents.WT_ESL_LONG_PRESS, eslId);
    }

    public Collection<? extends EslDevice> getDevices() {
        return this.devices;
    }

    public void setLighting(int color, int duration, int onTime, int offTime) throws MitDspException {
        for (EslDevice device : this.devices) {
            // A failing device is logged and skipped, so the other devices still light.
            try {
                device.setLighting(color, duration, onTime, offTime);
            } catch (Exception e) {
                log.error("Error on lighting!", e);
            }
        }
    }

    public void disableAllLighting() {
        for (EslDevice device : this.devices) {
            try {
                device.disableAllLighting();
            } catch (Exception e) {
                log.error("Error on lighting!", e);
            }
        }
    }

    public EslBtnListener getBtnListener() {
        return btnListener;
    }

    public void setBtnListener(EslBtnListener btnListener) {
        this.btnListener = btnListener;
    }

    /**
     * Implemented by SimpleWtDauWorker, which registers itself in its constructor.
     */
    public interface EslBtnListener {
        void onEslBtnPress(EslDevice esl);
        void onEslBtnLongPress(EslDevice esl);
    }
}
