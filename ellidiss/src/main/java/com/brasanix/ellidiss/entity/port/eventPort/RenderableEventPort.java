package com.brasanix.ellidiss.entity.port.eventPort;

import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.EventDataPortIn;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.EventPortIn;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortOut.EventDataPortOut;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortOut.EventPortOut;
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

/**
 * Renders an event port as one text line per render: type tag, parent.port name, a rolling
 * chronogram of states, then localized errors.
 */
public class RenderableEventPort extends DefaultRenderable<EventPort>
{
	/** Flag first display */
	protected boolean cbFirstDisplay = true;
	
	/**
	 * Create an instance of RenderableEventPort
	 * @param poDevice
	 */
	public RenderableEventPort(EventPort poDevice)
	{
		super(poDevice);
		// attach renderer
		this.attachRendering(new IRendering()
		{
			// Persists across render calls and grows by one state per render.
			private final StringBuilder cSChronogram = new StringBuilder();
			public String getType() {return "Text";}
			public IRenderableObject getObject() {return RenderableEventPort.this;
			}
			public void render(IRenderContext poContext)
			{
				// only display things if configuration says so
				if(Configuration.getBoolean("/user/text_display/display_port"))
				{
					// Write failures are ignored. That render's line is lost, but the chronogram
					// still keeps the new state.
					try
					{
						
						Writer loWriter = (Writer)poContext.getGraphics();
						EventPort loEventPort = getInternalData();
						String state = " ";
						
						// States: "." when nothing is buffered; for input ports the buffered count
						// 1 to 9, or "+"; for output ports their current parameter.
						if (loEventPort.isEnable())
						{
						    /** Event Port In and Event Data Port In **/
						    if ( (loEventPort instanceof EventPortIn) || (loEventPort instanceof EventDataPortIn) )
						    {
							// A count of 10 or more is shown as "+" so the state stays one
							// character, e.g. 12 buffered items gives "+".
							if ((loEventPort.getBufferedParameters().size()) < 10)
							    state = Integer.toString(loEventPort.getBufferedParameters().size());
							else
							    state = "+";
						    }
						    /** Event Port Out and Event Data Port Out**/
						    else if ( (loEventPort instanceof EventPortOut) )
						    {
							EventPortOut loEventPortOut = (EventPortOut)getInternalData();
							state = loEventPortOut.getParameter();
							// For event data out ports the parameter is parsed as a decimal
							// integer, and values above 9 are shown as "+".
							if ( (loEventPort instanceof EventDataPortOut) && (Integer.valueOf(state).intValue() > 9) )
							{
								state = "+";
							}
						    }
						}
						else
						{
						    state = ".";
						    cbFirstDisplay = true;
						}

						/** append the new state to the end of the chronogram **/
						/** pop the beginning and keep size constant **/
						/** Note that value is 50, as this is only a gui setting, it can be configured **/
						if(cSChronogram.length() >Configuration.getInt("/user/chronogram/window-size", 50))
							cSChronogram.deleteCharAt(0);
						// Trimming happens before the append. With a window of 50, the string
						// grows to 51 characters and then stays there, one removed and one added
						// per render.
						cSChronogram.append(state);


						// Print information about entity

						// 1. compute its full name
						StringBuilder lSName = new StringBuilder();

						// 1a. port types
						if(loEventPort instanceof EventDataPortOut) lSName.append("EDO ");
						else if(loEventPort instanceof EventPortOut) lSName.append("EPO ");
						else if(loEventPort instanceof EventDataPortIn) lSName.append("EDI ");
						else if(loEventPort instanceof EventPortIn) lSName.append("EPI ");
						else lSName.append("    ");

						// 1.b port name
						lSName.append(loEventPort.getParent().getName()+ "."+loEventPort.getName());

						
						// init line
						StringBuilder lSBuffer = new StringBuilder();
						int liPadding = Configuration.getInt("/user/text_display/entity_padding", 25);

						// The name is padded to the configured width, 25 by default, so all
						// chronograms start in the same column.
						lSBuffer.append(StringUtil.rightPadding(lSName.toString(),' ', liPadding)).append(" ").append(cSChronogram);

						// add error if present
						List<String> loErrors = loEventPort.getErrors();
						if(!loErrors.isEmpty())
						{
							lSBuffer.append(" ");
							// get localized error messages
							ResourceBundle loBundle = ResourceBundle.getBundle("com.brasanix.ellidiss.resources.MARZHIN");
							boolean lbNotFirst = false;
							for(String lSError : loErrors)
							{
								if(lbNotFirst) lSBuffer.append(" + ");
								else lbNotFirst = true;
								// Error keys missing from the bundle fall back to the
								// UNKNOWN_ERROR text. Several errors are joined with " + ".
								try { lSBuffer.append(loBundle.getString(lSError)); }
								catch(MissingResourceException leMissing) { lSBuffer.append(loBundle.getString("UNKNOWN_ERROR")); }
							}
						}

						// newline
						lSBuffer.append("\n");
						loWriter.write(lSBuffer.toString());
						loWriter.flush();
					}
					// not important : we skip, do not display
					catch(IOException e) { }
				}
			}
		});
	}
}
