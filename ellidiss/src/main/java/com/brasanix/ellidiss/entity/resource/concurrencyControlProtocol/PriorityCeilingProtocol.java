/*
 * Implements a priority-ceiling style protocol for one SimpleResource. changePriority scans the
 * threads that own the resource's potential lockers, takes the smallest of their priorities and
 * gives the requesting thread that value minus 0.5. It remembers that thread and its original
 * priority until restorePriority puts the priority back and clears both fields. setResource must
 * be called first, because changePriority reads the resource. Only one changed thread is tracked
 * at a time.
 */
package com.brasanix.ellidiss.entity.resource.concurrencyControlProtocol;

import com.brasanix.ellidiss.PluginInstance;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.resource.SimpleResource;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.Iterator;

public class PriorityCeilingProtocol extends PluginInstance
  implements IConcurrencyControlProtocol, IInternalData {
  /**
   * Resource whose potential lockers define the ceiling; stays null until setResource is called.
   */
  protected SimpleResource coResource = null;
  /**
   * if the threads changes his priority, coChangePriorityEntity takes the value of this thread.
   */
  protected IEntity coChangePriorityEntity = null;
  /**
   * the inital thread's priority.
   */
  protected double cdInitThreadPriority = -1;

  public PriorityCeilingProtocol(final IPluginDescriptor poDescriptor) {
    super(poDescriptor);
  }

  @Override
  public void setResource(final SimpleResource poResource) {
    coResource = poResource;
  }

  @Override
  public void changePriority(final IEntity poEntity) {
    if (poEntity instanceof SimpleThread) {
      // Starts at Double.MAX_VALUE so that the first thread priority seen replaces it through
      // Math.min. If no locker has a SimpleThread parent, the value stays that large, and
      // subtracting 0.5 leaves it unchanged at that magnitude.
      double ldMaxPriority = Double.MAX_VALUE;

      final Iterator<IEntity> loIt = coResource.getPotentialLockers().iterator();
      while (loIt.hasNext()) {
        final IEntity loEntity = loIt.next();
        // Lockers are entities whose parent is the thread, so the priority is read from the
        // parent.
        if (loEntity.getParent() instanceof SimpleThread) {
          final SimpleThread loThread = (SimpleThread) loEntity.getParent();
          ldMaxPriority = Math.min(ldMaxPriority, loThread.getPriority());
        }
      }

      final SimpleThread loThread = (SimpleThread) poEntity;
      coChangePriorityEntity = loThread;
      // Priorities of the form n.5 are treated as already raised. For example, lockers' threads at
      // 3 and 5 with a requester at 4 give 3 - 0.5 = 2.5. A requester already at 2.5 is left as it
      // is, but 2.5 is still recorded as the value to restore.
      final double ldFloor = Math.floor(loThread.getPriority());
      cdInitThreadPriority = loThread.getPriority();
      if (ldFloor == loThread.getPriority()) {
        ldMaxPriority -= 0.5;
        loThread.setPriority(ldMaxPriority);
      }
    }
  }

  @Override
  public void restorePriority() {
    // Does nothing when no thread is tracked, so a second call after a restore has no effect.
    if ((coChangePriorityEntity != null) && (coChangePriorityEntity instanceof SimpleThread)) {
      final SimpleThread loThread = (SimpleThread) coChangePriorityEntity;
      loThread.setPriority(cdInitThreadPriority);
      cdInitThreadPriority = -1;
      coChangePriorityEntity = null;
    }
  }

  @Override
  public PriorityCeilingProtocol clone() {
    return null;
  }
}
