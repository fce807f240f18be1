package com.brasanix.ellidiss;

import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * Classe abstraite des instances de plugins
 */
public abstract class PluginInstance
        implements IPluginInstance
  {
  /**
   * The descriptor is set once by the subclass constructor and cannot be replaced afterwards.
   */
  protected final IPluginDescriptor coDescriptor;

  protected PluginInstance( final IPluginDescriptor poDescriptor )
    {
    coDescriptor = poDescriptor;
    }

  /**
   * Accesseur du descripteur de ce plugin.
   * @return le dexcripteur de ce plugin.
   */
  public IPluginDescriptor getDescriptor()
    {
    return coDescriptor;
    }
  }
