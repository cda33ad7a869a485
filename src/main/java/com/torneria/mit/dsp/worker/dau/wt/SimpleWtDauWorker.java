/*
 * Drives a static weighing bin. The sensor manager reports weight results back through the
 * listener callbacks, which turn them into bin inventory, stored measured or traced weights, and
 * emitted events. Measured weights also move the first running worksheet, whose start weight was
 * copied from the last measured weight when it began, so both ends go through the same calculator.
 * That shared calculator is updated in place when the SKU average piece weight changes, and ESL
 * button presses from the controller finish the active worksheet. Tare weight is read from node
 * storage after build and saved under the same key.
 */
package com.torneria.mit.dsp.worker.dau.wt;

import com.torneria.dsxp.storage.DsxpStorage;
import com.torneria.dsxp.storage.DsxpStorageException;
import com.torneria.dsxp.tree.DsxpDauNode;
import com.torneria.dsxp.util.DAUConnectionDetector;
import com.torneria.dsxp.util.DsxpEventUtils;
import com.torneria.dsxp.util.DsxpStorageUtils;
import com.torneria.dsxp.util.ExceptionUtils;
import com.torneria.dsxp.util.StringUtils;
import com.torneria.dsxp.warehouse.WarehouseException;
import com.torneria.dsxp.warehouse.WarehouseManager;
import com.torneria.dsxp.warehouse.component.ShelfBin;
import com.torneria.dsxp.warehouse.component.WarehouseComponent;
import com.torneria.dsxp.warehouse.component.conf.WarehouseSku;
import com.torneria.dsxp.warehouse.event.WarehouseEventIds;
import com.torneria.dsxp.warehouse.utils.BinInventoryUtils;
import com.torneria.dsxp.warehouse.utils.ComponentConfUtils;
import com.torneria.dsxp.warehouse.utils.WorksheetUtils;
import com.torneria.dsxp.warehouse.worker.InteractionDau;
import com.torneria.dsxp.warehouse.worker.InventoryDau;
import com.torneria.dsxp.warehouse.worksheet.event.WorksheetInventoryEventData;
import com.torneria.dsxp.warehouse.worksheet.task.WorksheetItemPerformTask;
import com.torneria.mit.dsp.MitDspEvents;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.weight.InventoryCalculator;
import com.torneria.mit.dsp.weight.SimpleInventoryCalculator;
import com.torneria.mit.dsp.weight.WeightInventoryResolver;
import com.torneria.mit.dsp.weight.WeightInventoryResult;
import com.torneria.mit.dsp.weight.sensor.WeightSensorManager;
import com.torneria.mit.dsp.weight.tracker.WeightTrackerListener;
import com.torneria.mit.dsp.worker.dau.AbstractDspDauWorker;
import com.torneria.mit.dsp.worker.dau.wt.conf.WtDauConf;
import com.torneria.mit.dsp.worker.dau.wt.event.WeightInventoryUpdateEventData;
import com.torneria.mit.dsp.worker.dau.wt.event.WeightTraceFeatureEventValue;
import com.torneria.mit.dsp.worker.dau.wt.state.WtDauState;
import com.torneria.mit.dsp.worker.dau.wt.state.WtDauWorksheetState;
import com.torneria.mit.dsp.worker.dau.wt.state.WtDauWorksheetStateContainer;
import com.torneria.mit.dsp.worker.device.esl.EslDevice;
import com.torneria.mit.dsp.worker.device.sensor.state.DspWeightUpdateRecord;

import java.math.BigDecimal;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 普通静态称重仓的Worker.
 */
public abstract class SimpleWtDauWorker extends AbstractDspDauWorker implements InventoryDau, InteractionDau,
        WeightTrackerListener, WeightESLController.EslBtnListener
{

    private final static Logger log = LoggerFactory.getLogger(SimpleWtDauWorker.class);
    /**
     * Category string returned by getChannelCategory for this worker.
     */
    public final static String CHANNEL_CATEGORY = "WT";

    /**
     * Holds measured and traced weights, tare weight, the hosted flag and the running worksheet
     * states; the callbacks below read and write it.
     */
    private final WtDauState dauState = new WtDauState();
    /**
     * Set only by onComponentBind when the bound component is a ShelfBin, and null until then;
     * worksheet events read bin.code() from it.
     */
    private ShelfBin bin;
    private final WeightSensorManager weightSensorManager;
    private final WeightESLController eslController;
    private final WtDauConf dauConf;
    /**
     * One calculator instance shared with the sensor manager and with updateWorksheetInventory;
     * resolveApwUpdate changes it in place, so both keep using the same object.
     */
    private final SimpleInventoryCalculator inventoryCalculator;
    private final DAUConnectionDetector connectionDetector;

    /**
     * Order matters here: the calculator must exist before setupSensorManager hands it to the
     * sensor manager, and the ESL controller gets this worker as its button listener.
     */
    public SimpleWtDauWorker(DsxpDauNode node) {
        super(node);
        this.dauConf = new WtDauConf(node);
        this.weightSensorManager = new WeightSensorManager(node);
        // Starts with no average piece weight and no tolerance; real values arrive through
        // resolveApwUpdate when the sku_apw property changes.
        this.inventoryCalculator = SimpleInventoryCalculator.buildCalculator(null, null);
        this.setupSensorManager();
        this.eslController = new WeightESLController(node);
        this.eslController.setBtnListener(this);
        this.connectionDetector = new DAUConnectionDetector(this);
    }

    @Override
    public void onBuildComplete() throws Exception{
        // Super runs first so the node is fully built before tare weight is read from its tree
        // storage.
        super.onBuildComplete();

        resolveStorageData();
    }

    /**
     * Registers this worker as the weight listener and attaches the shared calculator;
     * resolveApwUpdate calls it again after resetting the sensor parameters.
     */
    private void setupSensorManager() {
        this.weightSensorManager.setListener(this);
        this.weightSensorManager.setupInventoryCalculator(this.inventoryCalculator);
    }

    public WeightESLController getEslController() {
        return eslController;
    }

    public WeightSensorManager getWeightSensorManager() {
        return weightSensorManager;
    }

    public DAUConnectionDetector getConnectionDetector() {
        return connectionDetector;
    }

    public WtDauState getWtDauState() {
        return dauState;
    }

    public WtDauConf getDauConf() {
        return dauConf;
    }

    @Override
    public WtDauState state() {
        return dauState;
    }

    @Override
    public String getChannelCategory() {
        return CHANNEL_CATEGORY;
    }

    @Override
    public void onWarehousePropsUpdate(List<String> propNames) {
        // Only sku_apw, matched ignoring case, triggers the update; it runs once per matching
        // entry, so a duplicate name repeats it.
        for (String propName : propNames) {
            if (StringUtils.equalsIgnoreCase(propName, "sku_apw")) {
                resolveApwUpdate();
            }
        }
    }

    @Override
    public void onComponentBind(WarehouseManager warehouseManager, WarehouseComponent component) {
        // Every component goes to the ESL controller, but only a ShelfBin becomes the inventory
        // bin; a non-bin component leaves the previous bin in place.
        if (component instanceof ShelfBin) {
            this.bin = (ShelfBin) component;
        }

        getEslController().setComponent(component);
    }

    @Override
    public WarehouseComponent getComponent() {
        return this.bin;
    }

    public ShelfBin getBin() {
        return bin;
    }

    @Override
    public void lightCtlViaTag(String tag, int delay, int duration) throws WarehouseException {
        // Tag-based lighting always fails for this worker; colour lighting goes through
        // lightCtlViaColor.
        throw new WarehouseException("Unsupported lightCtlViaTag for ESL dau");
    }

    /**
     * Lights the bin's labels in that colour for duration ms (delay unused); colour 0 turns them off.
     */
    public void lightCtlViaColor(int color, int delay, int duration) throws WarehouseException {
        try {
            if (color == 0) {
                eslController.disableAllLighting();
            } else {
                eslController.setLighting(color, duration, 0, 0);
            }
        } catch (MitDspException e) {
            // Controller failures surface as WarehouseException with the original message and
            // cause.
            throw new WarehouseException(ExceptionUtils.getMessage(e), e);
        }
    }

    @Override
    public void onWorksheetStart(WorksheetItemPerformTask itemTask) {
        // Start and end both take the last measured weight and its time, so a new worksheet shows
        // equal start and end inventory until a measured update arrives; for example, measured
        // 1200 at time t gives start 1200/t and end 1200/t.
        WtDauWorksheetState worksheetState = new WtDauWorksheetState(itemTask);

        long measuredWeightTime = this.dauState.getMeasuredWeightTime();
        double measuredWeight = this.dauState.getMeasuredWeight();
        worksheetState.setWeightStartTime(measuredWeightTime);
        worksheetState.setWeightStart(measuredWeight);

        worksheetState.setWeightEndTime(measuredWeightTime);
        worksheetState.setWeightEnd(measuredWeight);

        WtDauState state = getWtDauState();
        WtDauWorksheetStateContainer worksheetStateContainer = state.getWorksheetStateContainer();
        // Registered before the first event so later measured updates and ESL presses can find
        // this worksheet.
        worksheetStateContainer.addWorksheet(worksheetState);

        updateWorksheetInventory(worksheetState);
        emitWorksheetInventoryEvent(worksheetState);
    }

    @Override
    public void onWorksheetStop(WorksheetItemPerformTask itemTask) {
        WtDauState state = getWtDauState();
        WtDauWorksheetStateContainer worksheetStateContainer = state.getWorksheetStateContainer();
        // Drops the worksheet by task id only; no event is emitted and bin inventory is untouched.
        worksheetStateContainer.removeWorksheet(itemTask.id());
    }

    @Override
    public void onTrackerRecord(DspWeightUpdateRecord record) {
        // Republishes only the tracker's after-values as a WT_TRACE_FEATURE event; the record's
        // before-values are not forwarded.
        WeightTraceFeatureEventValue eventValue = new WeightTraceFeatureEventValue();
        eventValue.setType(record.getType());
        eventValue.setFeatureNo(record.getFeatureAfter());
        eventValue.setTimestamp(record.getTimestampAfter());
        eventValue.setWeight(record.getWeightAfter());
        eventValue.setConfidence(record.getConfidenceAfter());
        DsxpEventUtils.emit(node(), MitDspEvents.WT_TRACE_FEATURE, eventValue, true);
    }

    @Override
    public void onInventoryUpdate(WeightInventoryResolver resolver) {
        WeightInventoryResult result = resolver.getResult();

        // The resolver id picks the path: MEASURED writes measured inventory and weight, TRACKER
        // writes traced ones, and each then emits a WT_INVENTORY event tagged with the matching
        // type.
        int resolverId = resolver.resolverId();

        try {
            if (resolverId == WeightInventoryResolver.MEASURED) {
                updateDauMeasureState(result);
                // Comes after the state update, so a storage failure above skips both this and the
                // WT_INVENTORY event for that result.
                tryEmitWarehouseInventoryEvent();

                emitInventoryEvent(result, WeightInventoryUpdateEventData.TYPE_MEASURED);
            } else if (resolverId == WeightInventoryResolver.TRACKER) {
                updateDauTraceState(result);
                tryEmitWarehouseInventoryEvent();

                emitInventoryEvent(result, WeightInventoryUpdateEventData.TYPE_TRACE);
            } else {
                log.error("{}:Can not resolve resolverId={}", node(), resolverId);
            }
        } catch (Exception e) {
            log.error("{}:Error on resolve inventory!", node(), e);
        }
    }

    @Override
    public void onWeightUpdate(WeightInventoryResolver resolver) {
        int resolverId = resolver.resolverId();

        // Only measured weights move the running worksheet; tracker weights are ignored here.
        if (resolverId == WeightInventoryResolver.MEASURED) {
            updateWorksheetState(resolver.getResult());
        }
    }

    private void updateWorksheetState(WeightInventoryResult result) {
        WtDauWorksheetStateContainer worksheetStateContainer = this.dauState.getWorksheetStateContainer();
        // With no worksheet running, measured weights change nothing beyond the state handled in
        // onInventoryUpdate.
        if (!worksheetStateContainer.isAnyWorksheetRunning()) {
            return;
        }

        double weight = result.getWeightAfter();
        log.debug("{}:Update worksheet inventory with weight:{}", node(), weight);
        // With several worksheets running, only the first active one gets the new end weight; its
        // start values stay as captured in onWorksheetStart.
        WtDauWorksheetState activeWorksheetState =
                worksheetStateContainer.getFirstActiveWorksheetState();
        // Example: start 1200 and a new measured 950 give end 950, and the calculator turns both
        // weights into the start and end inventory for the event.
        activeWorksheetState.setWeightEnd(weight);
        activeWorksheetState.setWeightEndTime(result.getWeightAfterTime());
        updateWorksheetInventory(activeWorksheetState);
        emitWorksheetInventoryEvent(activeWorksheetState);
    }

    private void tryEmitWarehouseInventoryEvent() {
        try {
            BinInventoryUtils.tryEmitInvEvent(this.bin);
        } catch (Exception e) {
            log.error("{}:Error on emit inventory event", node(), e);
        }
    }

    /**
     * Bin inventory is written first; if storage throws, the traced weight fields in dauState keep
     * their previous values.
     */
    private void updateDauTraceState(WeightInventoryResult result) throws DsxpStorageException { BinInventoryUtils.updateInv(
                this.bin,
                node(),
                result.getInventoryAfter(),
                result.getInventoryAfterConfidence(),
                result.getInventoryAfterTime(),
                result.getWeightAfter()
        );

        dauState.setTraceWeight(result.getWeightAfter());
        dauState.setTraceWeightConfidence(result.getWeightAfterConfidence());
        dauState.setTraceWeightTime(result.getWeightAfterTime());
    }

    /**
     * The measured weight and time stored here are what onWorksheetStart copies into a new
     * worksheet; a storage failure leaves them unchanged.
     */
    private void updateDauMeasureState(WeightInventoryResult result) throws DsxpStorageException { BinInventoryUtils.updateMeasuredInv(
                this.bin,
                node(),
                result.getInventoryAfter(),
                result.getInventoryAfterConfidence(),
                result.getInventoryAfterTime(),
                result.getWeightAfter()
        );

        dauState.setMeasuredWeight(result.getWeightAfter());
        dauState.setMeasuredWeightConfidence(result.getWeightAfterConfidence());
        dauState.setMeasuredWeightTime(result.getWeightAfterTime());
    }

    private void emitInventoryEvent(WeightInventoryResult result, int type) {
        // Carries before and after values with confidences, times and deltas, so listeners get the
        // whole transition; type separates measured from traced.
        WeightInventoryUpdateEventData eventData = new WeightInventoryUpdateEventData(type);
        eventData.setInventoryBefore(result.getInventoryBefore());
        eventData.setInventoryBeforeConfidence(result.getInventoryBeforeConfidence());
        eventData.setInventoryBeforeTime(result.getInventoryBeforeTime());
        eventData.setInventoryAfter(result.getInventoryAfter());
        eventData.setInventoryAfterConfidence(result.getInventoryAfterConfidence());
        eventData.setInventoryAfterTime(result.getInventoryAfterTime());
        eventData.setInventoryDelta(result.getInventoryDelta());

        eventData.setWeightBefore(result.getWeightBefore());
        eventData.setWeightBeforeConfidence(result.getWeightBeforeConfidence());
        eventData.setWeightBeforeTime(result.getWeightBeforeTime());
        eventData.setWeightAfter(result.getWeightAfter());
        eventData.setWeightAfterConfidence(result.getWeightAfterConfidence());
        eventData.setWeightAfterTime(result.getWeightAfterTime());
        eventData.setWeightDelta(result.getWeightDelta());

        DsxpEventUtils.emit(node(), MitDspEvents.WT_INVENTORY, eventData, true);
    }

    /**
     * Both ends are recomputed from weights on every call rather than cached, so after
     * resolveApwUpdate the start inventory also follows the new piece weight. Only getInventory()
     * of each result is kept.
     */
    private void updateWorksheetInventory(WtDauWorksheetState worksheetState) {
        double weightStart = worksheetState.getWeightStart();
        double weightStartConfidence = worksheetState.getWeightStartConfidence();

        double weightEnd = worksheetState.getWeightEnd();
        double weightEndConfidence = worksheetState.getWeightEndConfidence();

        InventoryCalculator.InventoryResult invStart =
                this.inventoryCalculator.calcInventory(weightStart, weightStartConfidence);
        worksheetState.setInventoryStart(invStart.getInventory());

        InventoryCalculator.InventoryResult invEnd =
                this.inventoryCalculator.calcInventory(weightEnd, weightEndConfidence);
        worksheetState.setInventoryEnd(invEnd.getInventory());
    }

    private void emitWorksheetInventoryEvent(WtDauWorksheetState worksheetState) {
        String itemTaskId = worksheetState.getTask().id();

        // Uses the weight times as inventory times, since each inventory is derived from that
        // weight; needs a bound bin for bin.code().
        WorksheetInventoryEventData eventData = new WorksheetInventoryEventData(bin.code(), itemTaskId);
        eventData.setInventoryStart(worksheetState.getInventoryStart());
        eventData.setInventoryStartTime(worksheetState.getWeightStartTime());
        eventData.setInventoryEnd(worksheetState.getInventoryEnd());
        eventData.setInventoryEndTime(worksheetState.getWeightEndTime());
        DsxpEventUtils.emit(node(), WarehouseEventIds.WORKSHEET_INVENTORY_UPDATE, eventData, true);
    }

    private void resolveApwUpdate() {
        WeightSensorManager sensorManager = getWeightSensorManager();
        // A null SKU clears the calculator's piece weight and tolerance instead of leaving the old
        // values.
        WarehouseSku sku =
                ComponentConfUtils.getConf(node(), 2, WarehouseSku.class);

        // Reset runs before the calculator is updated and re-attached by setupSensorManager below.
        sensorManager.resetSensorParamsState();

        if (sku != null) {
            BigDecimal apw = sku.getApw();
            BigDecimal apwToleranceRate = sku.getApwToleranceRate();
            SimpleInventoryCalculator.updateCalculator(this.inventoryCalculator, apw, apwToleranceRate);
        } else {
            SimpleInventoryCalculator.updateCalculator(this.inventoryCalculator, null, null);
        }

        setupSensorManager();

        // Any hosted state is cleared after a piece weight change.
        getWtDauState().setHosted(false);
    }


    /*
     * ------------------------  ESL  ----------------------------
     */

    @Override
    public void onEslBtnPress(EslDevice esl) {
        // A short press finishes the first active worksheet with reason 2; with none running
        // nothing happens here, though the controller still emits its own press event.
        WtDauState state = getWtDauState();
        WtDauWorksheetStateContainer worksheetStateContainer = state.getWorksheetStateContainer();
        if (worksheetStateContainer.isAnyWorksheetRunning()) {
            WtDauWorksheetState firstActiveWorksheetState =
                    worksheetStateContainer.getFirstActiveWorksheetState();
            submitWorksheet(firstActiveWorksheetState, 2);
        }
    }

    private void submitWorksheet(WtDauWorksheetState worksheetState,
                                 int reason)
    {
        // Only emits the finish event; the worksheet stays in the container until onWorksheetStop
        // removes it by task id.
        String taskId = worksheetState.getTask().id();
        log.debug("{}:Submit worksheet [{}] for reason [{}]", node(), taskId, reason);

        WorksheetUtils.emitWorksheetFinishEvent(node(), taskId, reason);
    }

    @Override
    public void onEslBtnLongPress(EslDevice esl) {
        System.out.println("BTN long click");
    }

    @Override
    protected void reportOnline() {
        // Online reporting goes through the connection detector built with this worker.
        this.connectionDetector.detect();
    }

    @Override
    public void convertProps() {
        super.convertProps();

        WtDauConf conf = getDauConf();
        WeightSensorManager sensorManager = getWeightSensorManager();
        // load() must run before the filter setup so enable, delta and TTL reflect current props;
        // super.convertProps runs first.
        conf.load();

        sensorManager.setupFilter(
                conf.isFilterEnable(),
                conf.getFilterDelta(),
                conf.getFilterTTL()
        );
    }

    private void resolveStorageData() throws DsxpStorageException { String key = node().identifier();
        DsxpStorage storage = node().tree().getStorage();

        // Keyed by the node identifier; with nothing stored the tare falls back to 0.
        double tareWeight = DsxpStorageUtils.loadDouble(storage, "mit_dsp.dau_tare_weight", key, 0d);
        this.state().setTareWeight(tareWeight);
    }

    /**
     * Writes under the same storage name and key that resolveStorageData reads, so the saved tare
     * is picked up at the next build.
     */
    protected void saveTareWeight() throws DsxpStorageException { String key = node().identifier();
        DsxpStorage storage = node().tree().getStorage();
        double tareWeight = this.state().getTareWeight();

        DsxpStorageUtils.save(storage, "mit_dsp.dau_tare_weight", key, tareWeight);
    }

    /**
     * Overwrites both traced and measured bin inventory with the reference at confidence 1 and the
     * current time, passing no weight, then tries the bin event; for example, 40 sets both to 40.
     * Failures are rethrown as WarehouseException, and dauState weights stay as they were.
     */
    public void calibrateInventory(BigDecimal inventoryRef) throws WarehouseException {
        long now = System.currentTimeMillis();

        try {
            BinInventoryUtils.updateInv(
                    this.bin,
                    node(),
                    inventoryRef,
                    1d,
                    now,
                    null
            );

            BinInventoryUtils.updateMeasuredInv(
                    this.bin,
                    node(),
                    inventoryRef,
                    1d,
                    now,
                    null
            );
            BinInventoryUtils.tryEmitInvEvent(this.bin);

        } catch (Exception e) {
            throw new WarehouseException(ExceptionUtils.getMessage(e), e);
        }
    }
}
