package com.torneria.mit.dsp.worker.device.esl;

/**
 * 总单拣货
 *
 */
public class PickupModes {

	/**
	 * 任意顺序拣货
	 */
	public static final int FREE = 0;

	/**
	 * 按用料单(总单)拣货
	 */
	public static final int WORKSHEET = 0x0301;

}
