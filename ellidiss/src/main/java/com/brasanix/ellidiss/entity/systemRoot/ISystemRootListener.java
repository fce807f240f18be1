/*
 * Callbacks for the beginning and end of a tick, each given a SystemRootEvent.
 */
package com.brasanix.ellidiss.entity.systemRoot;

import java.util.EventListener;

public interface ISystemRootListener extends EventListener {
  void onBeginTick(SystemRootEvent poEvent);

  void onEndTick(SystemRootEvent poEvent);
}
