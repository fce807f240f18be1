/*
 * Renderable wrapper for a SimpleThread. It attaches one ChronogramTextRendering at construction
 * and exposes that rendering's chronogram buffer.
 */
package com.brasanix.ellidiss.entity.thread;

import com.brasanix.vagent.DefaultRenderable;

public class RenderableThread extends DefaultRenderable<SimpleThread> {

  protected ChronogramTextRendering coChronogramTextRendering = null;

  public RenderableThread(final SimpleThread poTask) {
    super(poTask);
    coChronogramTextRendering = new ChronogramTextRendering(this);
    this.attachRendering(coChronogramTextRendering);
  }

  /**
   * Returns the rendering's own buffer, so changes to it appear in the next render.
   */
  public StringBuilder getChronogramText() {
    return coChronogramTextRendering.getChronogram();
  }
}
