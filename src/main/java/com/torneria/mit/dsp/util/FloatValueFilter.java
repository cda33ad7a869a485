/*
 * Decides whether a new reading is worth passing on: update stores the value and returns true when
 * it is the first value, when filtering is off, when it moved more than minDelta, or when over ttl
 * milliseconds have passed since the last store. Filtering starts off, so every value passes until
 * setEnable(true).
 */
package com.torneria.mit.dsp.util;

public class FloatValueFilter {
    private double minDelta = 0.0001d;
    private int ttl = 10_000;
    private double lastValue;
    private long updateTime;
    private boolean firstData = true;
    private boolean enable;

    public boolean update(double value){
        if(firstData || !enable){
            forceUpdate(value);
            firstData = false;
            return true;
        }
        // The comparison is against the last stored value, not the last one seen: with minDelta
        // 0.0001, stored value 1.0 and readings 1.00006 then 1.00012, the first is dropped and the
        // second passes.
        double delta = Math.abs(value - lastValue);
        if(delta > minDelta){
            forceUpdate(value);
            return true;
        }
        if(isTimeout()){
            forceUpdate(value);
            return true;
        }
        return false;
    }

    private boolean isTimeout(){
        long now = System.currentTimeMillis();
        long timeSpan = now - updateTime;
        return timeSpan > ttl;
    }

    public void forceUpdate(double value){
        lastValue = value;
        updateTime = System.currentTimeMillis();
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public void setMinDelta(double minDelta) {
        this.minDelta = minDelta;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public double getLastValue() {
        return lastValue;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }
}
