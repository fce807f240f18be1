/*
 * Callback for QuantumEvent notifications about a quantum and its duration.
 */
package com.brasanix.ellidiss.entity.thread;

import java.util.EventListener;

public interface IQuantumListener extends EventListener {
  void onQuantumDurationEvent(QuantumEvent poEvent);
}
