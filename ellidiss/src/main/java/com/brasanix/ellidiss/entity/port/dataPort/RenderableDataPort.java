/*
 * Renders a data port as one line of text per render call on a Writer taken from the render
 * context. The line holds a kind prefix, the parent and port names, the current value, a scrolling
 * chronogram of past states, and the port's errors translated through a resource bundle. The
 * chronogram buffer belongs to the attached rendering and grows by one character on each call.
 * Nothing is written, and the chronogram does not advance, while the display_port setting is
 * false.
 */
package com.brasanix.ellidiss.entity.port.dataPort;

import com.brasanix.ellidiss.entity.port.dataPort.dataPortIn.DataPortIn;
import com.brasanix.ellidiss.entity.port.dataPort.dataPortOut.DataPortOut;
import com.brasanix.vagent.DefaultRenderable;
import com.brasanix.vagent.IRenderContext;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vagent.IRendering;
import com.brasanix.vcore.text.StringUtil;
import com.brasanix.vcore.util.Configuration;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class RenderableDataPort extends DefaultRenderable<DataPort> {
    /**
     * Set to true at construction and again on each render that finds the port disabled.
     */
    protected boolean cbFirstDisplay;

    /**
     * cons.
     *
     * @param poDataPort DataPort;
     */
    public RenderableDataPort(DataPort poDataPort) {
        super(poDataPort);
        cbFirstDisplay = true;
        attachRendering(new IRendering() {

            // History of one character per displayed render: ".", a one-character value, "+" or "
            // ".
            private final StringBuilder cSChronogram = new StringBuilder();

            public String getType() {
                return "Text";
            }

            public IRenderableObject getObject() {
                return RenderableDataPort.this;
            }

            public void render(IRenderContext poContext) {
                if (Configuration.getBoolean("/user/text_display/display_port")) {
                    try {
                        String state = " ";
                        String lSValue = " ";
                        // The "Text" rendering expects the context graphics to be a Writer; any
                        // other type fails this cast.
                        Writer loWriter = (Writer) poContext.getGraphics();
                        DataPort loDataPort = getInternalData();
                        if (loDataPort.isEnable()) {
                            if (getInternalData() instanceof DataPortOut) {
                                DataPortOut loDataPortOut = (DataPortOut) getInternalData();
                                state = loDataPortOut.getParameter();
                                // The value part reads " (3)" for an output port holding "3".
                                lSValue = lSValue + "(" + loDataPortOut.getParameter() + ")";
                            }
                            if (getInternalData() instanceof DataPortIn) {
                                DataPortIn loEventPortIn = (DataPortIn) getInternalData();
                                state = loEventPortIn.getParameter();
                                // For an input port it also shows freshness, e.g. " (3 fresh)"
                                // before the value is consumed.
                                lSValue = lSValue + "(" + state + (loEventPortIn.isFresh() ? " fresh" : "") + ')';
                            }
                            // Values longer than one character collapse to "+", so "12" is drawn
                            // as "+" while "7" stays "7"; an enabled port of neither subclass
                            // keeps " ".
                            if (state.length() > 1)
                                state = "+";
                        } else {
                            // A disabled port always adds "." to the chronogram.
                            state = ".";
                            cbFirstDisplay = true;
                        }
                        // With the default window of 50, a 51-character buffer drops its oldest
                        // character before appending, so it stays at 51 characters from then on.
                        if (cSChronogram.length() > Configuration.getInt("/user/chronogram/window-size", 50))
                            cSChronogram.deleteCharAt(0);
                        cSChronogram.append(state);
                        StringBuilder lSName = new StringBuilder("");
                        // The three-character prefix plus a space keeps names aligned across port
                        // kinds.
                        if (loDataPort instanceof DataPortIn)
                            lSName.append("DPI ");
                        else if (loDataPort instanceof DataPortOut)
                            lSName.append("DPO ");
                        else
                            lSName.append("    ");
                        lSName.append(loDataPort.getParent().getName() + "." + loDataPort.getName() + lSValue);
                        StringBuilder lSBuffer = new StringBuilder();
                        int liPadding = Configuration.getInt("/user/text_display/entity_padding", 25);
                        // The name part is right-padded to entity_padding (default 25) so
                        // chronograms start in the same column.
                        lSBuffer.append(StringUtil.rightPadding(lSName.toString(), ' ', liPadding)).append(" ").append(cSChronogram);
                        List<String> loErrors = loDataPort.getErrors();
                        if (!loErrors.isEmpty()) {
                            lSBuffer.append(" ");
                            // Each error string is used as a bundle key; errors are joined with "
                            // + ", and a key missing from the bundle prints the UNKNOWN_ERROR text
                            // instead.
                            ResourceBundle loBundle = ResourceBundle.getBundle("com.brasanix.ellidiss.resources.MARZHIN");
                            boolean lbNotFirst = false;
                            for (String lSError : loErrors) {
                                if (lbNotFirst) {
                                    lSBuffer.append(" + ");
                                } else {
                                    lbNotFirst = true;
                                }
                                try {
                                    lSBuffer.append(loBundle.getString(lSError));
                                } catch (MissingResourceException e) {
                                    lSBuffer.append(loBundle.getString("UNKNOWN_ERROR"));
                                }
                            }
                        }
                        lSBuffer.append("\n");
                        loWriter.write(lSBuffer.toString());
                        // Flushing after every line makes each rendered line appear immediately.
                        loWriter.flush();
                    } catch (IOException ex) {
                    }
                }
            }
        });
    }

}
