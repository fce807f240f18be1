package com.brasanix.ellidiss.entity.process.multiProcess;

import com.brasanix.vagent.DefaultRenderable;
import com.brasanix.vagent.IRenderContext;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vagent.IRendering;
import com.brasanix.vcore.text.StringUtil;
import com.brasanix.vcore.util.Configuration;

import java.io.IOException;
import java.io.Writer;

/**
 * The RenderableMultiProcessSlot class is the rendering of a process slot.
 */
public class RenderableMultiProcessSlot extends DefaultRenderable<MultiProcessSlot>
{
    
//////////////////////////////////////////////////////////////////////////////////////////////////
// Attributes
    /** boolean to print the name of the process if its the first time we are in it*/
    protected boolean cbFirstDisplay = true;
    
//////////////////////////////////////////////////////////////////////////////////////////////////
// Constructors

	/**
	 * Default constructor.
	 * 
	 * @param poProcessSlot abstract entity
	 */
	public RenderableMultiProcessSlot(MultiProcessSlot poProcessSlot)
	{
		super(poProcessSlot);
		
		// The chronogram belongs to this rendering and grows by one character per render call.
		attachRendering(new IRendering()
		{
			/** The chronogram is a string filled with "=" when we are in the slot time and " " when not */
			private final StringBuilder cSChronogram = new StringBuilder();
					
			@Override
			public String getType()
			{
				return "Text";
			}

			@Override
			public IRenderableObject getObject()
			{
				return RenderableMultiProcessSlot.this;
			}

			@Override
			public void render(IRenderContext poContext)
			{
				try
				{
				    // A "Text" rendering expects the context graphics to be a Writer.
				    Writer  loWriter  = (Writer)poContext.getGraphics();
				    MultiProcessSlot loSlot = RenderableMultiProcessSlot.this.getInternalData();
					StringBuilder lSName;
					StringBuilder lSBuffer;
					
					String state = " ";
					// Evaluating the slot here also updates its state and may fire a change event,
					// just as the tick methods do.
					if(loSlot.isTickInSlotTime())
					{
					    state = "=";
					    cbFirstDisplay = true;
					}
			        //Max size of the chronogram in the text window comes from the configuration (default 50)
			        if(cSChronogram.length() > Configuration.getInt("/user/chronogram/window-size", 50))
			        {
			            // Trimming happens before appending, so the length settles at window-size
			            // + 1. With the default of 50, a 51-character chronogram drops one and
			            // appends one, staying at 51.
			            cSChronogram.deleteCharAt(0);
			        }
			        cSChronogram.append(state);
			        // Name of the process 
                    lSName = new StringBuilder();
                    lSName.append("SLT ").append(loSlot.getParent().getName() + "." + loSlot.getName());
                    lSBuffer = new StringBuilder();
                    // The "SLT parent.slot" label is padded to the configured width (default 25),
                    // then followed by a space and the chronogram.
                    int liPadding = Configuration.getInt("/user/text_display/entity_padding", 25);
                    lSBuffer.append(StringUtil.rightPadding(lSName.toString(), ' ', liPadding)).append(" ").append(cSChronogram);
				    lSBuffer.append("\n");
				     
				    // Each line is flushed at once. On IOException the line is dropped silently.
				    loWriter.write(lSBuffer.toString());
				    loWriter.flush();
			    }
			    catch(IOException e)
			    {
			    }
			}
		});
	}
}
