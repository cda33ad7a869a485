/*
 * Declares an empty type with no fields or methods.
 */
package com.torneria.mit.dsp.worker.device.sensor;

public class WeightingParams {
}
