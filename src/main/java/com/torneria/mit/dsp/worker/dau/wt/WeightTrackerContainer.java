/*
 * Combines the readings of one or more weight tracker device workers into one container view. Each
 * update() call refreshes every tracker, then copies each tracker's high weight, confidence and
 * pending records into a TrackerState keyed by the tracker node identifier, and finally derives
 * the ContainerState from those states. The container weight is recomputed as the sum of tracker
 * weights on every call. Trace-weight records are only merged and summed once no tracker has
 * reported records for timeThreshold milliseconds. Records produced here pile up in
 * ContainerState's feature list until a caller empties it with cleanFeatures().
 */
package com.torneria.mit.dsp.worker.dau.wt;

import com.torneria.dsxp.util.ListUtils;
import com.torneria.dsxp.util.MapUtils;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.constants.WeightFeatureTypes;
import com.torneria.mit.dsp.worker.device.sensor.DspWeightTrackerDeviceWorker;
import com.torneria.mit.dsp.worker.device.sensor.state.DspWeightTrackerState;
import com.torneria.mit.dsp.worker.device.sensor.state.DspWeightUpdateRecord;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeightTrackerContainer {

  /**
   * Quiet period in milliseconds, compared against System.currentTimeMillis() differences, that
   * must pass after the last collected record before trace weights are merged.
   */
  public static final int DEFAULT_TIME_THRESHOLD = 2000;

  /**
   * Per-tracker snapshot rewritten on each update; features keeps the tracker's records across
   * calls until updateContainerTraceWeight merges and clears them.
   */
  public static class TrackerState {

    private final List<DspWeightUpdateRecord> features = ListUtils.newArrayList();

    private double measuredWeight;
    private double measuredWeightConfidence;
    private long measuredWeightTime;

    public List<DspWeightUpdateRecord> getFeatures() {
      return features;
    }

    public double getMeasuredWeight() {
      return measuredWeight;
    }

    public void setMeasuredWeight(double measuredWeight) {
      this.measuredWeight = measuredWeight;
    }

    public double getMeasuredWeightConfidence() {
      return measuredWeightConfidence;
    }

    public void setMeasuredWeightConfidence(double measuredWeightConfidence) {
      this.measuredWeightConfidence = measuredWeightConfidence;
    }

    public long getMeasuredWeightTime() {
      return measuredWeightTime;
    }

    public void setMeasuredWeightTime(long measuredWeightTime) {
      this.measuredWeightTime = measuredWeightTime;
    }
  }

  /**
   * Aggregated result for callers; its features list is only ever appended to here, so whoever
   * consumes it has to call cleanFeatures().
   */
  public static class ContainerState {

    private double measuredWeight;
    private double measuredWeightConfidence;
    private long measuredWeightTime;

    // Calculated features in a period of time
    private final List<DspWeightUpdateRecord> features = ListUtils.newArrayList();

    public void cleanFeatures() {
      features.clear();
    }

    public List<DspWeightUpdateRecord> getFeatures() {
      return features;
    }

    public double getMeasuredWeight() {
      return measuredWeight;
    }

    public void setMeasuredWeight(double measuredWeight) {
      this.measuredWeight = measuredWeight;
    }

    public double getMeasuredWeightConfidence() {
      return measuredWeightConfidence;
    }

    public void setMeasuredWeightConfidence(double measuredWeightConfidence) {
      this.measuredWeightConfidence = measuredWeightConfidence;
    }

    public long getMeasuredWeightTime() {
      return measuredWeightTime;
    }

    public void setMeasuredWeightTime(long measuredWeightTime) {
      this.measuredWeightTime = measuredWeightTime;
    }
  }

  private static final Logger log = LoggerFactory.getLogger(WeightTrackerContainer.class);

  /**
   * Trackers are updated and read in registration order, and the list size decides whether
   * resolveRecord uses single-tracker pass-through.
   */
  private final List<DspWeightTrackerDeviceWorker> trackers = ListUtils.newArrayList();

  /**
   * Entries are created lazily by obtainState and never removed, so trackers with the same node
   * identifier share one state.
   */
  private final Map<String, TrackerState> trackerStateTable = MapUtils.newHashMap();

  private final ContainerState containerState = new ContainerState();

  private int timeThreshold = DEFAULT_TIME_THRESHOLD;

  /**
   * Wall-clock time of the latest non-empty record batch; starting at 0 lets the first update pass
   * the quiet-period check.
   */
  private long lastFeatureUpdateTime = 0;

  /**
   * Returns the live object rather than a copy, so its values change on the next update().
   */
  public ContainerState getContainerState() {
    return containerState;
  }

  public Map<String, TrackerState> getTrackerStateTable() {
    return trackerStateTable;
  }

  public int getTrackersSize() {
    return trackers.size();
  }

  public void addTracker(DspWeightTrackerDeviceWorker tracker) {
    trackers.add(tracker);
  }

  public void setTimeThreshold(int timeThreshold) {
    this.timeThreshold = timeThreshold;
  }

  /**
   * Order matters: trackers must refresh before their state is read, and container totals are
   * derived from the tracker states read in this same call.
   */
  public void update() {
    updateTrackers();
    readSensorState();
    updateContainerState();
  }

  /**
   * A tracker whose update throws is logged and skipped; whatever state it still holds is read in
   * the next step anyway.
   */
  private void updateTrackers() {
    for (DspWeightTrackerDeviceWorker tracker: trackers) {
      try {
        tracker.update();
      } catch (MitDspException e) {
        log.warn("{}:Update failed!", tracker, e);
      }
    }
  }

  /**
   * read sensor state and put to trackerState
   */
  private void readSensorState() {
    for (DspWeightTrackerDeviceWorker tracker: trackers) {

      // read sensor high weight
      resolveTrackerMeasuredWeight(tracker);
      // copy features from sensor state
      collateRecords(tracker);
    }
  }

  /**
   * Moves rather than copies: records are appended to the tracker state without merging and then
   * cleared at the sensor, so each record is collected once.
   */
  private void collateRecords(DspWeightTrackerDeviceWorker tracker) {
    // copy features from sensor state
    DspWeightTrackerState sensorState = tracker.state().getTrackerState();
    List<DspWeightUpdateRecord> records = sensorState.getRecords();
    // An empty batch leaves lastFeatureUpdateTime untouched, so only real records restart the
    // quiet period.
    if(ListUtils.isEmpty(records)) {
      return;
    }

    // remember time
    lastFeatureUpdateTime = System.currentTimeMillis();

    // add to state.featureList, note with no merging
    TrackerState trackerState = obtainState(tracker.node().identifier());
    trackerState.getFeatures().addAll(records);
    sensorState.clearRecords();
  }

  /**
   * Overwrites weight and confidence on every update and stamps them with the local read time, not
   * a sensor timestamp.
   */
  private void resolveTrackerMeasuredWeight(DspWeightTrackerDeviceWorker tracker) {

    DspWeightTrackerState sensorState = tracker.state().getTrackerState();
    double highWeight = sensorState.getHighWeight();
    double weightConfidence = sensorState.getWeightConfidence();

    long now = System.currentTimeMillis();

    // add to state.highWeight
    //   highWeight, weightConfidence, time
    TrackerState trackerState = obtainState(tracker.node().identifier());
    trackerState.measuredWeight = highWeight;
    trackerState.measuredWeightConfidence = weightConfidence;
    trackerState.measuredWeightTime = now;
  }

  private boolean isMultiTracker() {
    return trackers.size() > 1;
  }

  private TrackerState obtainState(String trackerDeviceUrl) {

    TrackerState state = trackerStateTable.get(trackerDeviceUrl);
    if(state != null) {
      return state;
    }

    state = new TrackerState();
    trackerStateTable.put(trackerDeviceUrl, state);
    return state;
  }

  /**
   * Example: tracker weights 1.2 and 0.8 with confidences 0.9 and 0.7 give a container weight of
   * 2.0, a confidence of 0.8 (the mean) and the later of the two read times.
   */
  private void updateContainerMeasuredWeight() {

    Collection<TrackerState> trackerStates = trackerStateTable.values();
    double weight = 0;
    double weightConfidenceSum = 0;
    long weightTime = 0;
    for(TrackerState trackerState: trackerStates) {
      double measuredWeight = trackerState.getMeasuredWeight();
      long measuredWeightTime = trackerState.getMeasuredWeightTime();
      double measuredWeightConfidence = trackerState.getMeasuredWeightConfidence();

      weight += measuredWeight;
      weightConfidenceSum += measuredWeightConfidence;
      if(measuredWeightTime > weightTime) {
        weightTime = measuredWeightTime;
      }
    }

    containerState.setMeasuredWeight(weight);
    // With no tracker states this is 0.0/0, which gives a NaN confidence.
    containerState.setMeasuredWeightConfidence(weightConfidenceSum/trackerStateTable.size());
    containerState.setMeasuredWeightTime(weightTime);
  }

  /**
   * Skipped while records keep arriving, so bursts accumulate per tracker. After the quiet period,
   * each tracker's features are merged into one record and cleared. The per-tracker deltas are
   * then summed into one record anchored on the container weight computed just before.
   */
  private void updateContainerTraceWeight() {

    long now = System.currentTimeMillis();
    if(now - lastFeatureUpdateTime < timeThreshold) {
      return;
    }

    double measuredWeight = containerState.getMeasuredWeight();

    long beforeTime = Long.MAX_VALUE;
    double beforeConfidence = 0;
    long afterTime = Long.MIN_VALUE;
    double afterConfidence = 0;

    double totalWeightDelta = 0;

    Collection<TrackerState> states = trackerStateTable.values();
    for(TrackerState trackerState: states) {
      List<DspWeightUpdateRecord> features = trackerState.getFeatures();
      if(features.isEmpty()) {
        continue;
      }

      DspWeightUpdateRecord record = mergeRecords(features);
      features.clear();
      if(record == null) {
        continue;
      }

      long timestampBefore = record.getTimestampBefore();
      long timestampAfter = record.getTimestampAfter();
      double confidenceBefore = record.getConfidenceBefore();
      double confidenceAfter = record.getConfidenceAfter();
      double weightBefore = record.getWeightBefore();
      double weightAfter = record.getWeightAfter();
      double weightDelta = weightAfter - weightBefore;

      totalWeightDelta += weightDelta;
      // The before side comes from the earliest start over all trackers and the after side from
      // the latest end, each carrying its own confidence.
      if(timestampBefore < beforeTime) {
        beforeTime = timestampBefore;
        beforeConfidence = confidenceBefore;
      }
      if(timestampAfter > afterTime) {
        afterTime = timestampAfter;
        afterConfidence = confidenceAfter;
      }
    }

    // Also exits when no tracker produced a merged record, as in single-tracker mode where every
    // record was already passed through, and when deltas cancel exactly, e.g. +0.5 and -0.5.
    if(totalWeightDelta == 0.0d) {
      return;
    }

    // Add one trace-weight record carrying the total weight delta of all trackers
    DspWeightUpdateRecord record = DspWeightUpdateRecord.of(WeightFeatureTypes.WEIGHT_UPDATE_RECORD);
    record.setFeatureBefore(-1);
    record.setTimestampBefore(beforeTime);
    // Example: container weight 3.0 with tracker deltas +0.5 and -0.2 yields a record from 3.0 to
    // 3.3; both feature fields are -1 on this combined record.
    record.setWeightBefore(measuredWeight);
    record.setConfidenceBefore(beforeConfidence);

    record.setFeatureAfter(-1);
    record.setTimestampAfter(afterTime);
    record.setConfidenceAfter(afterConfidence);
    record.setWeightAfter(measuredWeight + totalWeightDelta);

    putRecordToContainerState(record);
  }

  private void updateContainerState() {

    // Calculate container state: measured weight
    // update: state.measuredWeight
    updateContainerMeasuredWeight();

    // Calculate container state:
    //   if timeout:
    //     sum states.feature.weight => containerState.features
    updateContainerTraceWeight();
  }

  /**
   * Returns null when resolveRecord kept no WEIGHT_UPDATE_RECORD, which is always the case with a
   * single tracker. Otherwise it sorts the kept records by start time and joins the before side of
   * the earliest with the after side of the latest-starting one, dropping intermediate steps:
   * 1.0→1.3 and 1.3→1.5 become 1.0→1.5.
   */
  private DspWeightUpdateRecord mergeRecords(List<DspWeightUpdateRecord> features) {

    List<DspWeightUpdateRecord> records = ListUtils.newArrayList();
    // copy to records and merge immediately if necessary
    for(DspWeightUpdateRecord record: features) {
      resolveRecord(record, records);
    }

    if(records.isEmpty()) {
      // merge nothing
      return null;
    }

    records.sort(Comparator.comparingLong(DspWeightUpdateRecord::getTimestampBefore));

    // merge
    DspWeightUpdateRecord firstRecord = records.get(0);
    DspWeightUpdateRecord lastRecord = records.get(records.size()-1);

    DspWeightUpdateRecord record = DspWeightUpdateRecord.of(WeightFeatureTypes.WEIGHT_UPDATE_RECORD);
    record.setFeatureBefore(firstRecord.getFeatureBefore());
    record.setTimestampBefore(firstRecord.getTimestampBefore());
    record.setWeightBefore(firstRecord.getWeightBefore());
    record.setConfidenceBefore(firstRecord.getConfidenceBefore());

    record.setFeatureAfter(lastRecord.getFeatureAfter());
    record.setTimestampAfter(lastRecord.getTimestampAfter());
    record.setWeightAfter(lastRecord.getWeightAfter());
    record.setConfidenceAfter(lastRecord.getConfidenceAfter());

    return record;
  }

  private void putRecordToContainerState(DspWeightUpdateRecord record) {
    containerState.getFeatures().add(record);
  }

  /**
   * With one tracker every record goes straight to the container whatever its type. With several,
   * peak, stability, tare and zero records pass through unchanged, trace-weight records are
   * collected for merging, and unknown, dynamic and unrecognised types are logged and dropped.
   */
  private void resolveRecord(DspWeightUpdateRecord record, List<DspWeightUpdateRecord> weightUpdateRecords) {

    if(!isMultiTracker()) {
      // fast pass-through
      putRecordToContainerState(record);
      return;
    }

    int type = record.getType();
    switch (type) {
      case WeightFeatureTypes.UNKNOWN:
        log.warn("can not resolve UNKNOWN record!");
        break;
      case WeightFeatureTypes.BEFORE_DYNAMIC:
        log.warn("can not resolve BEFORE_DYNAMIC record!");
        break;
      case WeightFeatureTypes.AFTER_DYNAMIC:
        log.warn("can not resolve AFTER_DYNAMIC record!");
        break;

      case WeightFeatureTypes.HIGH_RESOLUTION_PEAK:
      case WeightFeatureTypes.DISPLAY_WEIGHT_PEAK:
      case WeightFeatureTypes.BEFORE_STABILITY:
      case WeightFeatureTypes.AFTER_STABILITY:
      case WeightFeatureTypes.DO_TARE:
      case WeightFeatureTypes.DO_ZERO:
        putRecordToContainerState(record);
        break;

      // trace-weight records are merged per tracker
      case WeightFeatureTypes.WEIGHT_UPDATE_RECORD:
        weightUpdateRecords.add(record);
        break;
      default:
        log.warn("Unknown record type: {}", type);
        break;
    }
  }
}
