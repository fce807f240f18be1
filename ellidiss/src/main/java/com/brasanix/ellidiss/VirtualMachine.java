/*
 * Single shared holder of the Scene that entities are registered into; register links each
 * entity's renderable to its id and adds it to the scene.
 */
package com.brasanix.ellidiss;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vagent.Scene;
import com.brasanix.vcore.util.Configuration;

/**
 * La machine virtuelle Synoptics opère sur l'ensemble des IEntity.
 */
public final class VirtualMachine
  {
  //La machine virtuelle est un singleton
  private static final VirtualMachine coInstance = new VirtualMachine();

  //Scène à rendre.
  protected final Scene coScene = new Scene();

  static public VirtualMachine getInstance()
    {
    return coInstance;
    }

  //constructeur prive
  private VirtualMachine()
    {
    }

  public boolean getDisplayExecUnit()
    {
    // The value is read from the configuration on every call, not cached.
    return Configuration.getBoolean( "/user/scheduler/display_exec_unit" );
    }

  public void reset()
    {
    // Only the scene is cleared; renderables recorded through Entity.addRenderableObject stay.
    coScene.clear();
    }

  public boolean register( final IEntity poComponent )
    {
    // An entity with no renderable is skipped, and true is returned in every case.
    final IRenderableObject loRenderable = poComponent.createRenderable();
    if ( null != loRenderable )
      {
      Entity.addRenderableObject( poComponent.getId(), loRenderable );
      coScene.add( loRenderable );
      }
    return true;
    }

  public Scene getScene()
    {
    return coScene;
    }
  }
