package com.brasanix.vagent;

import java.util.ArrayList;

/**
 * La classe Scene pour gérer efficacement le rendu des
 * objets du runtime.
 * Les objets rendus sont des IRenderableObject.
 */
public class Scene
{

  /**
   * Objects are kept in insertion order.
   */
  private final ArrayList< IRenderableObject > coScene = new ArrayList< IRenderableObject >();

  /**
   * Ajoute un IRenderableObject à la scène.
   *
   * @param poObject : IRenderableObject à ajouter.
   */
  public void add( IRenderableObject poObject )
  {
    coScene.add( poObject );
  }

  /**
   * Retire un renderObject de la scène.
   *
   * @param poObject : IRenderableObject à retirer.
   */
  public void remove( IRenderableObject poObject )
  {
    // Only the first occurrence is removed; an object that is absent is ignored.
    coScene.remove( poObject );
  }

  /**
   * Enlève tous les objets à rendre.
   */
  public void clear()
  {
    coScene.clear();
  }

  /**
   * Rendu des objets de la scène.
   * @param poContext la scène scène dans laquelle le rendu est fait.
   */
  public void render( IRenderContext poContext )
  {
    int i = coScene.size();
    // The list is walked from the end, so the object added last is rendered first.
    while ( i-- > 0 )
      {
      coScene.get( i ).render( poContext );
      }
  }

  /**
   * Retourne une référence sur la liste des objets à rendre de la scène.
   * @return ArrayList : Liste des objects à rendre de la scene.
   */
  public ArrayList< IRenderableObject > getRenderableObjectsList()
  {
    // This is the live list, not a copy; changes made through it change what is rendered.
    return coScene;
  }
}
