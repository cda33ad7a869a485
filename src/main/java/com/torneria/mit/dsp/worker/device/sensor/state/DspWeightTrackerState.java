/*
 * Extends the weight state with a log of trace features and the weight-update records built from
 * them. addFeature appends each feature, raises the highest feature number seen, and then resolves
 * the feature by its type. Most types produce a finished record at once. A dynamic pair instead
 * opens a pending record, held in lastRecord, on its before feature and saves that record on its
 * after feature. Saved records accumulate until clearRecords is called.
 */
package com.torneria.mit.dsp.worker.device.sensor.state;

import com.torneria.dsxp.util.ListUtils;
import com.torneria.dsxp.util.SmallEndianByteUtils;
import com.torneria.mit.dsp.protocol.constants.WeightFeatureTypes;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DspWeightTrackerState extends DspWeightState {

    private static final Logger log = LoggerFactory.getLogger(DspWeightTrackerState.class);

    /**
     * Highest feature number seen; addFeature only ever raises it, but the setter can set any
     * value.
     */
    private int lastFeatureNo = 0;

    private final List<DspWeightTraceFeature> features = ListUtils.newArrayList();
    private final List<DspWeightUpdateRecord> records = ListUtils.newArrayList();

    /**
     * Record opened by a before-dynamic feature and waiting for its after-dynamic feature; null
     * when none is pending.
     */
    private DspWeightUpdateRecord lastRecord;

    private boolean online;

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public int getLastFeatureNo() {
        return lastFeatureNo;
    }

    public void setLastFeatureNo(int lastFeatureNo) {
        this.lastFeatureNo = lastFeatureNo;
    }

    public List<DspWeightTraceFeature> getFeatures() {
        return features;
    }

    /**
     * Example: adding features numbered 5 and then 3 leaves lastFeatureNo at 5, yet both are
     * appended. A feature is stored even when its type cannot be resolved.
     */
    public void addFeature(DspWeightTraceFeature f) {
        int fno = f.getFeatureNo();
        if (fno > this.lastFeatureNo) {
            this.lastFeatureNo = fno;
        }
        features.add(f);
        resolveFeature(f);
    }

    private void resolveFeature(DspWeightTraceFeature f) {
        int type = f.getTraceType();
        switch (type) {
            case 0:
                // Take
                // Online & cleared weight
            case 7:
                // Weight clear
            case 3:
                // Weight up
            case 4:
                // Weight down
            case 5:
                //逐步置零
            case 6:
                //逐步置零后显示为正
            case 65:
                //工作自动标定，置零
            case 67:
                //上电粗置零
            {
                // Every literal type shares this block, and the record takes only after-values
                // from the feature, so its before-values stay zero.
                DspWeightUpdateRecord r = DspWeightUpdateRecord.of(type);
                r.setFeatureAfter(f.getFeatureNo());
                r.setTimestampAfter(f.getTimestamp());
                r.setWeightAfter(f.getHighGross());
                r.setConfidenceAfter(f.getConfidence());
                saveRecord(r);
                break;
            }
            // Opens a pending record from the before-values only. A second before-dynamic feature
            // that arrives before any after-dynamic one replaces the pending record without saving
            // it.
            case WeightFeatureTypes.BEFORE_DYNAMIC: {
                //瞬时彻底动态
                //  mark save Feature BeforeDynamic
                this.lastRecord = DspWeightUpdateRecord.of(0xFF);  //0xFF for abnormal
                this.lastRecord.setFeatureBefore(f.getFeatureNo());
                this.lastRecord.setTimestampBefore(f.getTimestamp());
                this.lastRecord.setWeightBefore(f.getHighGross());
                this.lastRecord.setConfidenceBefore(f.getConfidence());
                log.debug("Resolved feature(BeforeDynamic):({}){},waiting for AfterDynamic feature",
                        this.lastRecord.getFeatureBefore(), this.lastRecord.getWeightBefore());
                break;
            }
            // Closes the pending record with the after-values, taken like the before-values from
            // getHighGross. With nothing pending, it saves a record whose before-values are zero.
            // Example: before feature 10 at 500 followed by after feature 11 at 320 saves one 0xFF
            // record, (10)500 -> (11)320.
            case WeightFeatureTypes.AFTER_DYNAMIC: {
                //瞬时彻底动态
                //  save AfterDynamic Feature
                //  save weight update record
                if (this.lastRecord == null) {
                    this.lastRecord = DspWeightUpdateRecord.of(0xFF);  //0xFF for abnormal
                }
                this.lastRecord.setFeatureAfter(f.getFeatureNo());
                this.lastRecord.setTimestampAfter(f.getTimestamp());
                this.lastRecord.setWeightAfter(f.getHighGross());
                this.lastRecord.setConfidenceAfter(f.getConfidence());
                log.debug("Resolved feature(AfterDynamic):({}){},save weight update record!",
                        this.lastRecord.getFeatureAfter(), this.lastRecord.getWeightAfter());
                saveRecord(this.lastRecord);
                // Clearing the pending record means a later after-dynamic feature with no new
                // before feature starts a fresh record.
                this.lastRecord = null;
                break;
            }

            // Unknown types are only logged; the feature stays in the list and no record is made.
            default:
                log.error("Can not resolve trace feature:{}, type={}", f.getFeatureNo(), type);
        }
    }

    /**
     * The type is logged through intHex, unlike toString, which prints it in decimal.
     */
    private void saveRecord(DspWeightUpdateRecord r) {
        records.add(r);
        log.debug("WeightFeatureRecord({}):({}){} ->({}){}",
                SmallEndianByteUtils.intHex(r.getType()),
                r.getFeatureBefore(), r.getWeightBefore(),
                r.getFeatureAfter(), r.getWeightAfter());
    }

    /**
     * Returns the live list, not a copy, so callers see later additions and can change it.
     */
    public List<DspWeightUpdateRecord> getRecords() {
        return records;
    }

    public void clearRecords() {
        this.records.clear();
    }

}
