/*
 * Tracks inventory over one operation as a baseline, a latest value and their difference. Null
 * inventories are ignored. Example: updateInventory(10) gives before 10, after 10, delta 0; a
 * later updateInventory(7) gives after 7, delta -3. reset sets a new baseline without touching
 * changed, and abortTask clears the quantities so the next update starts a fresh baseline.
 */
package com.torneria.mit.dsp.worker.dau.wt.state;

import java.math.BigDecimal;

public class WtDauOperationTaskState {

	private BigDecimal qtyBefore;
	private BigDecimal qtyAfter;
	private BigDecimal qtyDelta;
	/**
	 * Set to true by updateInventory and never cleared by reset or abortTask; only setChanged
	 * lowers it.
	 */
	private boolean changed = false;

	public void updateInventory(BigDecimal inventory) {
		if (null == inventory) {
			return;
		}
		// With no baseline yet, this inventory becomes both ends, so the first delta is zero.
		if (null == qtyBefore) {
			qtyBefore = inventory;
			qtyAfter = inventory;
			qtyDelta = BigDecimal.ZERO;
		} else {
			qtyAfter = inventory;
			qtyDelta = qtyAfter.subtract(qtyBefore);
		}
		changed = true;
	}

	/**
	 * Unlike updateInventory, this leaves the changed flag as it is.
	 */
	public void reset(BigDecimal inventory) {
		if (null == inventory) {
			return;
		}
		qtyBefore = inventory;
		qtyAfter = inventory;
		qtyDelta = BigDecimal.ZERO;
	}

	/**
	 * The changed flag is kept; the quantities go back to null so the next updateInventory takes
	 * the first-reading branch.
	 */
	public void abortTask() {
		qtyBefore = null;
		qtyAfter = null;
		qtyDelta = null;
	}

	public BigDecimal getQtyBefore() {
		return qtyBefore;
	}

	public void setQtyBefore(BigDecimal qtyBefore) {
		this.qtyBefore = qtyBefore;
	}

	public BigDecimal getQtyAfter() {
		return qtyAfter;
	}

	public void setQtyAfter(BigDecimal qtyAfter) {
		this.qtyAfter = qtyAfter;
	}

	public BigDecimal getQtyDelta() {
		return qtyDelta;
	}

	public void setQtyDelta(BigDecimal qtyDelta) {
		this.qtyDelta = qtyDelta;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

}
