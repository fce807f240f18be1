package com.brasanix.ellidiss;

import com.brasanix.ellidiss.entity.port.eventPort.RenderableEventPort;
import com.brasanix.ellidiss.entity.thread.RenderableThread;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.vagent.IRenderContext;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vagent.Scene;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Scene that keeps two lists: one for thread and event-port renderables, one for everything else.
 * render sorts the first list and draws it before the second.
 */
public class SpecializeScene extends Scene
{

  /**
   * Comparator permettant de trier les threads par priorité
   */
  private class ThreadSortByPriority
    implements Comparator< IRenderableObject >
  {

    /**
     * Two threads compare by priority in descending order. Otherwise the result is (o1 is thread)
     * minus (o2 is thread), so any non-thread, such as an event port, sorts before a thread, and
     * two non-threads compare equal.
     */
    public int compare( IRenderableObject poEntity1, IRenderableObject poEntity2 )
    {
      // The class of both arguments is printed on each comparison.
      System.out.println( poEntity1.getClass() + " " + poEntity2.getClass() );
      if ( poEntity1 instanceof RenderableThread && poEntity2 instanceof RenderableThread )
        {
        return Double.compare( ( (RenderableThread) poEntity2 ).getInternalData().getPriority(), ( (RenderableThread) poEntity1 ).getInternalData().getPriority() );
        }
      return ( poEntity1 instanceof RenderableThread ? 1 : 0 ) - ( poEntity2 instanceof RenderableThread ? 1 : 0 );
    }
  }

  protected final ArrayList< IRenderableObject > coRenderableObjects = new ArrayList< IRenderableObject >();

  protected final ArrayList< IRenderableObject > coRenderableThreads = new ArrayList< IRenderableObject >();

  /**
   * Ajoute un object rendu.
   *
   * @param poObject
   */
  @Override
  public void add( IRenderableObject poObject )
  {
    // Event ports go into the same list as threads, so the priority sort and render order apply to
    // them too.
    if ( poObject instanceof RenderableEventPort )
      {
      coRenderableThreads.add( poObject );
      }
    else if ( poObject instanceof RenderableThread )
      {
      coRenderableThreads.add( poObject );
      }
    else
      {
      coRenderableObjects.add( poObject );
      }
  }

  /**
   * Supprime un object rendu.
   *
   * @param poObject
   */
  public void remove( IRenderableObject poObject )
  {
    if ( poObject instanceof RenderableEventPort )
      {
      coRenderableThreads.remove( poObject );
      }
    else if ( poObject instanceof RenderableThread )
      {
      coRenderableThreads.remove( poObject );
      }
    else
      {
      coRenderableObjects.remove( poObject );
      }
  }

  /**
   * Vide la scène.
   */
  @Override
  public void clear()
  {
    coRenderableObjects.clear();
    coRenderableThreads.clear();
  }

  /**
   * Effectue le rendu.
   *
   * @param poContext
   */
  public void render( IRenderContext poContext )
  {
    //Tri des threads
    Collections.sort( coRenderableThreads, new ThreadSortByPriority() );
    // The list is walked from its end. Sorted as [port, T10, T5], it draws T5, then T10, then the
    // port, so higher priorities and ports are drawn later.
    int iThread = coRenderableThreads.size();
    while ( iThread-- > 0 )
      {
      coRenderableThreads.get( iThread ).render( poContext );
      }

    // Other objects are drawn after all threads, in reverse order of addition.
    int iObject = coRenderableObjects.size();
    while ( iObject-- > 0 )
      {
      coRenderableObjects.get( iObject )
          .render( poContext );
      }
  }
}
