/*
 * Event raised with a SystemRoot as its source, carrying the tick it refers to.
 */
package com.brasanix.ellidiss.entity.systemRoot;

import java.util.EventObject;

public class SystemRootEvent extends EventObject {
  static final long serialVersionUID = 0;

  /**
   * Tick number fixed at construction.
   */
  private final long clTick;

  public SystemRootEvent(final SystemRoot poCPU, final long plTick) {
    super(poCPU);
    this.clTick = plTick;
  }

  public long getTick() {
    return clTick;
  }
}
