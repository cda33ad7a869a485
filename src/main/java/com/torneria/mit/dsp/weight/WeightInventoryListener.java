/*
 * Callback interface that hands back the resolver whenever its inventory or its weight has
 * changed.
 */
package com.torneria.mit.dsp.weight;

public interface WeightInventoryListener {

    void onInventoryUpdate(WeightInventoryResolver resolver);

    void onWeightUpdate(WeightInventoryResolver resolver);

}
