/*
 * Declares the two-way conversion between a measured net weight and a BigDecimal item count, plus
 * a nested mutable holder for the computed count, the confidence score and an accuracy flag.
 */
package com.torneria.mit.dsp.weight;

import java.math.BigDecimal;

public interface InventoryCalculator {

    InventoryResult calcInventory(double netWeight, double score);

    double calcWeight(BigDecimal inventory);

    /**
     * Plain mutable holder with no copying or equality. SimpleInventoryCalculator reuses one
     * instance per thread, so callers that keep a result must copy its fields.
     */
    class InventoryResult {

        private BigDecimal inventory;

        private double confidence;

        private boolean accurate;

        public BigDecimal getInventory() {
            return inventory;
        }

        public void setInventory(BigDecimal inventory) {
            this.inventory = inventory;
        }

        public double getConfidence() {
            return confidence;
        }

        public void setConfidence(double confidence) {
            this.confidence = confidence;
        }

        public boolean isAccurate() {
            return accurate;
        }

        public void setAccurate(boolean accurate) {
            this.accurate = accurate;
        }

    }
}
