package com.brasanix.ellidiss.entity.variable;

import com.brasanix.vagent.DefaultRenderable;
import com.brasanix.vagent.IRenderContext;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vagent.IRendering;
import com.brasanix.vcore.text.StringUtil;
import com.brasanix.vcore.util.Configuration;

import java.io.IOException;
import java.io.Writer;

/**
 * Allow {@link Variable} to be rendered.
 * 
 * 
 */
public class RenderableVariable //
		extends DefaultRenderable<Variable> //
{

	/*__________________________________________________________________________
	 * 
	 * CONSTRUCTOR
	 *__________________________________________________________________________*/

	/**
	 * Constructor, which attach the {@link IRendering} at the instance.
	 * <p>
	 * The {@link IRendering#render(IRenderContext)} is called by the renderer
	 * and then must contain the rendering operations.
	 * 
	 * @param poDevice The variable to render.
	 */
	public RenderableVariable(Variable poDevice)
	{
		super(poDevice);

		/* ********************************************************************
		 * 
		 * Attach an action during the rendering (allow to draw on it !)
		 * 
		 * ********************************************************************/
		attachRendering(new IRendering()
			{

				public String getType()
				{
					return "Text";
				}

				public IRenderableObject getObject()
				{
					return RenderableVariable.this;
				}

				public void render(IRenderContext poContext)
				{
					// When this setting is off, nothing is written for the variable.
					if (Configuration.getBoolean("/user/text_display/display_variable"))
					{
						// The "Text" rendering type expects the context graphics to be a Writer.
						// Any other object makes this cast throw ClassCastException.
						Writer loWriter = (Writer) poContext.getGraphics();

						try
						{
							Variable loVariable = getInternalData();

							// Each line reads parent.name=value. For example, a variable count
							// under T1 holding 3 gives "T1.count=3".
							String lSVariable = loVariable.getParent().getName() + "." + loVariable.getName() + "=" + loVariable.getValue();

							StringBuilder lSBuffer = new StringBuilder();
							// The padding width is 25 when the setting is absent.
							int liPadding = Configuration.getInt("/user/text_display/entity_padding", 25);
							lSBuffer.append(StringUtil.rightPadding(lSVariable, ' ', liPadding)).append("\n");

							loWriter.write(lSBuffer.toString());
							// Flushed after each variable so its line is not held back in the
							// writer.
							loWriter.flush();
						} catch (IOException e)
						{
						}
					}
				}
			});
	}
}
