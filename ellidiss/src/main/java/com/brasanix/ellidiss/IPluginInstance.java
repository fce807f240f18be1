package com.brasanix.ellidiss;

import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * Interface décrivant l'instance d'un plug-in.
 */
public interface IPluginInstance
     {
     /**
      * Accesseur du descripteur de ce plugin.
      * @return le dexcripteur de ce plugin.
      */
     public IPluginDescriptor getDescriptor();
     }
