/*
 * Holder for connection-layer parameters that declares no fields.
 */
package com.torneria.mit.dsp.worker.conn;

/**
 * 连接层参数
 */
public class DspConnectionState {

    public DspConnectionState(){

    }

}
