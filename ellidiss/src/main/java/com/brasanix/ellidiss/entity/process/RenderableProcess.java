/*
 * Renders a process as a block of text that lists each of its thread children with their exposed
 * fields, written to the Writer carried by the render context. The constructor attaches one "Text"
 * rendering, and its render method does all the work, only when the display_thread_properties
 * configuration flag is true. For each thread, the exposed fields are read by reflection and
 * sorted into three lines: dispatch protocol, state, and every other property including the CET of
 * the current code. The current code's name follows the thread name unless the thread is
 * suspended.
 */
package com.brasanix.ellidiss.entity.process;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.code.Code;
import com.brasanix.ellidiss.entity.thread.EThreadState;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.vagent.DefaultRenderable;
import com.brasanix.vagent.IRenderContext;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vagent.IRendering;
import com.brasanix.vcore.util.Configuration;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Field;

/**
 * Render Process descriptor
 */
public class RenderableProcess extends DefaultRenderable<Process>
{
    /**
     * Constructor
     *
     * @param poProcess The process to render
     */
    public RenderableProcess(final Process poProcess)
    {
        super(poProcess);
        // Anonymous rendering bound to this object; getObject hands back the enclosing instance
        // rather than the rendering itself.
        attachRendering(new IRendering()
        {
            /**
             * Get the rendering type
             *
             * @return The rendering type; "Text"
             */
            public String getType()
            {
                return "Text";
            }
            
            /**
             * Get the object to which the rendering is bound
             *
             * @return An IRenderableObject
             */
            public IRenderableObject getObject()
            {
                return RenderableProcess.this;
            }
            
            /**
             * Render the object using the given rendering context.
             *
             * @param poContext
             */
            public void render(final IRenderContext poContext)
            {
                // When the flag is false, nothing is written at all.
                if (Configuration.getBoolean("/user/text_display/display_thread_properties")) {
                    // The cast assumes the context's graphics object is a Writer; any other type
                    // throws ClassCastException.
                    Writer loWriter = (Writer)poContext.getGraphics();
                    try {
                        StringBuilder lSBuffer = new StringBuilder();
                        
                        // Header such as "\nP1(FIFO):\n"; with no scheduling protocol configured,
                        // the parentheses are empty.
                        lSBuffer.append("\n").
                        append(getInternalData().getName()).
                        append("(").append(getInternalData().getSchedulingProtocol()).append(")").append(":\n");
                        
                        for (IEntity loEntity : getInternalData().getEntityChildren()) {
                            // Children that are not threads are skipped entirely.
                            if (loEntity instanceof SimpleThread) {
                                final SimpleThread loThread = (SimpleThread)loEntity;
                                
                                StringBuilder lSChildrenThread = new StringBuilder();
                                StringBuilder lSChildrenProperties = new StringBuilder("    ");
                                StringBuilder lSChildrenDP = new StringBuilder("    ");
                                StringBuilder lSChildrenState = new StringBuilder("    ");
                                StringBuilder lSChildrenCodeName = new StringBuilder("");
                                // Defaults to suspended, so a thread with no exposed State field
                                // never shows its code name.
                                EThreadState lERawState = EThreadState.THREAD_STATE_SUSPENDED;
                                
                                lSChildrenThread.append(" ").append(loThread.getName()).append(":");
                                
                                for (Field loField : loThread.getExposedFields()) {
                                    // A field that cannot be read is silently skipped and the
                                    // other fields are still rendered.
                                    try {
                                        if ("coCurrentCode".equals(loField.getName())) {
                                            // A null or non-Code current code adds neither a CET
                                            // nor a code name.
                                            if (loField.get(loEntity) instanceof Code) {
                                                Code loCode = (Code)loField.get(loEntity);
                                                lSChildrenProperties.append("CET=").append(loCode.getWCET()).append(" ");
                                                lSChildrenCodeName.append(loCode.getName());
                                            }
                                        } else {
                                            // Drops the first two characters of the field name, so
                                            // a field named coState is shown as "State".
                                            final String lSName = loField.getName().substring(2);
                                            
                                            StringBuilder lS = new StringBuilder();
                                            lS.append(lSName).append("=").append(loField.get(loEntity)).append(" ");
                                            
                                            if ("DispatchProtocol".equals(lSName)) {
                                                lSChildrenDP.append(lS);
                                            } else if ("State".equals(lSName)) {
                                                lSChildrenState.append(lS);
                                                
                                                // Assumes the State field holds an EThreadState; the
                                                // last State field read decides whether the code
                                                // name is removed.
                                                lERawState = (EThreadState)loField.get(loEntity);
                                            } else {
                                                lSChildrenProperties.append(lS);
                                            }
                                        }
                                    } catch(IllegalAccessException e) {
                                    }
                                }
                                
                                /**
                                 * Si le Thread est SUSPENDU (PAS UN THREAD EN COURS D'EXECUTION)
                                 * on laisse ses propriétés
                                 * mais on retire le nom du code
                                 */
                                if (lERawState == EThreadState.THREAD_STATE_SUSPENDED) {
                                    // A suspended thread keeps its property lines but loses the
                                    // code name after its name.
                                    lSChildrenCodeName.delete(0, lSChildrenCodeName.length());
                                }
                                
                                // Produces lines like " T1:CodeA", then "    DispatchProtocol=...
                                // " and "    State=..." joined on one line by a space, then "
                                // CET=5 Priority=...".
                                lSBuffer.append(lSChildrenThread).append(lSChildrenCodeName).append("\n").
                                append(lSChildrenDP).
                                append(" ").append(lSChildrenState).append("\n").
                                append(lSChildrenProperties).append("\n");
                            }
                        }
                        // The whole process block goes out in a single write followed by a flush;
                        // an IOException drops the output without any report.
                        loWriter.write(lSBuffer.toString());
                        loWriter.flush();
                    } catch (IOException e) {}
                }
            }
        });
    }
}
