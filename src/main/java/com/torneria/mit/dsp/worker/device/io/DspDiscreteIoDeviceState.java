/*
 * Keeps the last known pin states of a discrete I/O device as one 32-slot int array per page
 * number, with separate maps for inputs and outputs, plus a data-ready flag and a pulse timestamp.
 * Writes create a missing page, filled with PIN_STATE_UNKNOWN. Reads of a page that was never
 * created return PIN_STATE_UNKNOWN without creating it. Input values pass through
 * DiscreteIOMetadata.asPinState on write and read, while output values are stored and returned as
 * given. The getters return the maps held in the fields, so callers work on the same arrays.
 */
package com.torneria.mit.dsp.worker.device.io;

import com.torneria.dsxp.driver.state.DeviceWorkerState;
import com.torneria.dsxp.util.MapUtils;
import com.torneria.mit.dsp.protocol.constants.DiscreteIOMetadata;

import java.util.Arrays;
import java.util.Map;

public class DspDiscreteIoDeviceState extends DeviceWorkerState{
    
    
    private final Map<Integer, int[]> inputStates;
    
    private final Map<Integer, int[]> outputStates;
    
    /**
     * Starts at -1 and changes only through setLastHighPulseTime.
     */
    private long lastHighPulseTime;
    
    /**
     * DspDiscreteIoDeviceWorker.update loads input and output values while this is false, then
     * sets it.
     */
    private boolean dataReady;
    

    public DspDiscreteIoDeviceState() {
        this.inputStates = MapUtils.newHashMap();
        this.outputStates = MapUtils.newHashMap();
        this.lastHighPulseTime = -1;
        this.dataReady = false;
    }
    
    
    
    public Map<Integer, int[]> getInputStates() {
        return inputStates;
    }
    
    
    /**
     * Returns the stored array for the page, or creates one, fills it with unknown and stores it,
     * so later calls get the same array. Any page number is accepted, but positions index a
     * 32-slot array, so callers writing at pos outside 0..31 get ArrayIndexOutOfBoundsException.
     */
    public int[] allocatePinStatePage(Map<Integer, int[]> pinStateTable, int page){
        int[] pinStates = pinStateTable.get(page);
        if (pinStates==null) {
            pinStates = new int[32];
            Arrays.fill(pinStates, DiscreteIOMetadata.PIN_STATE_UNKNOWN);
            pinStateTable.put(page, pinStates);
        }
        return pinStates;
    }
    
    
    public int[] allocateInputPage(int page){
        return allocatePinStatePage(inputStates, page);
    }
    
    public int[] allocateOutputPage(int page){
        return allocatePinStatePage(outputStates, page);
    }
    
    public int getInputState(int page, int pos){
        int[] states = inputStates.get(page);
        // A missing page yields unknown and is not created. On an existing page, pos outside 0..31
        // throws.
        return states==null ? DiscreteIOMetadata.PIN_STATE_UNKNOWN : DiscreteIOMetadata.asPinState(states[pos]);
    }    
    
    public void setInputState(int page, int pos, int state){
        int[] states = allocateInputPage(page);
        // Stored through asPinState, the same conversion getInputState applies on read.
        states[pos] = DiscreteIOMetadata.asPinState(state);
    }
    
    public void setOutputState(int pinPage, int pos, int pinState){
        int[] states = allocateOutputPage(pinPage);
        // Stored as given, with no asPinState conversion, unlike setInputState.
        states[pos] = pinState;
    }
    
    public Map<Integer, int[]> getOutputStates() {
        return outputStates;
    }
    
    
    /**
     * Both branches are int, so the boxed result is never null.
     */
    public Integer getOutputState(int pinPage, int pos){
        int[] states = outputStates.get(pinPage);
        return states==null ? DiscreteIOMetadata.PIN_STATE_UNKNOWN : states[pos];
    }

    public boolean isDataReady() {
        return dataReady;
    }

    public void setDataReady(boolean dataReady) {
        this.dataReady = dataReady;
    }

    public long getLastHighPulseTime() {
        return lastHighPulseTime;
    }

    public void setLastHighPulseTime(long lastHighPulseTime) {
        this.lastHighPulseTime = lastHighPulseTime;
    }
    
    
}
