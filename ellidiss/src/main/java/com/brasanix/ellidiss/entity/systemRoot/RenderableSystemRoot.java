/*
 * Renderable view of a SystemRoot that attaches a single "Text" rendering. Each render writes one
 * line to the Writer supplied as the context's graphics: the name, the type, the active flag and
 * the scheduler's current tick.
 */
package com.brasanix.ellidiss.entity.systemRoot;

import com.brasanix.vagent.DefaultRenderable;
import com.brasanix.vagent.IRenderContext;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vagent.IRendering;
import com.brasanix.vagent.Scheduler;

import java.io.IOException;
import java.io.Writer;

public class RenderableSystemRoot extends DefaultRenderable<SystemRoot> {
  public RenderableSystemRoot(final SystemRoot poDevice) {
    super(poDevice);

    this.attachRendering(new IRendering() {
      @Override
      public String getType() {
        return "Text";
      }

      @Override
      public IRenderableObject getObject() {
        return RenderableSystemRoot.this;
      }

      @Override
      public void render(final IRenderContext poContext) {
        // The context's graphics object must be a Writer, or this cast fails.
        final Writer loWriter = (Writer) poContext.getGraphics();
        try {

          final StringBuilder lSBuffer = new StringBuilder();
          // The output has the form "  root(type) : actif tick=12", followed by a newline.
          lSBuffer.append("  ").append(getInternalData().getName());
          lSBuffer.append("(").append(getInternalData().getType()).append(") : ");
          lSBuffer.append(getInternalData().isActive() ? "actif" : "inactif");
          lSBuffer.append(" tick=").append(Scheduler.getScheduler().getCurrentTick());
          lSBuffer.append("\n");
          loWriter.write(lSBuffer.toString());
          loWriter.flush();
        } catch (final IOException leIO) {
          // Write errors are only printed to standard output, so rendering carries on.
          System.out.println(leIO.getMessage());
        }
      }
    });
  }
}
