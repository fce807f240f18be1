/*
 * Event with an entity as source. It carries a tick, a quantum number and a quantum duration as
 * public, mutable fields, all set by the constructor.
 */
package com.brasanix.ellidiss.entity.thread;

import com.brasanix.ellidiss.entity.Entity;

import java.util.EventObject;

public class QuantumEvent extends EventObject {
  static final long serialVersionUID = 0;

  public long clTick = 0;
  public int ciQuantum = -1;
  public int ciQuantumDuration = 0;

  public QuantumEvent(final Entity poEntity,
    final long plTick, final int piQuantum, final int piQuantumDuration) {
    super(poEntity);
    clTick = plTick;
    ciQuantum = piQuantum;
    ciQuantumDuration = piQuantumDuration;
  }
}
