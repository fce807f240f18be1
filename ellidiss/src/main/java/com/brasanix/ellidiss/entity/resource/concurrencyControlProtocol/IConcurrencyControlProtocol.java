/*
 * Contract for a pluggable concurrency-control protocol bound to one resource: the resource is
 * attached first, then a caller asks the protocol to change an entity's priority and later to
 * restore it.
 */
package com.brasanix.ellidiss.entity.resource.concurrencyControlProtocol;

import com.brasanix.ellidiss.IPluginInstance;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.resource.SimpleResource;
import com.brasanix.ellidiss.spi.IConcurrencyControlProtocolDescriptor;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

public interface IConcurrencyControlProtocol extends IPluginInstance {
  /**
   * Descriptor type associated with this kind of plugin.
   */
  public static final Class<? extends IPluginDescriptor> DESCRIPTOR_TYPE =
    IConcurrencyControlProtocolDescriptor.class;

  public void setResource(final SimpleResource poResource);

  public void changePriority(final IEntity priorityChangeThread);

  public void restorePriority();
}
