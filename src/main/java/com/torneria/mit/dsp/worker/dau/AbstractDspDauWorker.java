package com.torneria.mit.dsp.worker.dau;

import com.torneria.dsxp.driver.simple.dau.LifecycleDauWorker;
import com.torneria.dsxp.driver.state.DauWorkerState;
import com.torneria.dsxp.tree.DsxpDauNode;
import com.torneria.mit.dsp.worker.AbstractDspWorker;

/**
 * Base for DAU workers: keeps the tree node given at construction and offers empty cycle hooks for
 * subclasses to override.
 */
public abstract class AbstractDspDauWorker extends AbstractDspWorker implements LifecycleDauWorker {

  private final DsxpDauNode node;

  public AbstractDspDauWorker(DsxpDauNode node) {
    this.node = node;
  }

  public abstract DauWorkerState state();

  @Override
  public DsxpDauNode node() {
    return node;
  }

  public void onCycleStart() throws Exception {
  }

  public void onCycleEnd() throws Exception {
  }

  // Hook for reporting the DAU's connection state at the end of a tick; empty here.
  protected void reportOnline() {}
}
