/*
 * Draws a resource as one line of text on each render call. It adds 'o' if the resource is locked
 * or '.' if it is not to a chronogram that lasts between calls. It then writes the padded label
 * parent.name(value) and the chronogram to the Writer supplied by the render context.
 */
package com.brasanix.ellidiss.entity.resource;

import com.brasanix.vagent.DefaultRenderable;
import com.brasanix.vagent.IRenderContext;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vagent.IRendering;
import com.brasanix.vcore.text.StringUtil;
import com.brasanix.vcore.util.Configuration;

import java.io.IOException;
import java.io.Writer;

/**
 * Rendering chronogram for resource
 * 
 */
public class RenderableResource extends DefaultRenderable<SimpleResource> {

	/**
	 * Creates a display for a resource object.
	 * 
	 * @param poDevice
	 *            The Resource instance to display.
	 */
	public RenderableResource(SimpleResource poDevice) {
		super(poDevice);
		attachRendering(new IRendering() {
			// Holds the lock history for this one renderable, so each render call adds one
			// character to it.
			private final StringBuilder cSChronogram = new StringBuilder();

			@Override
			public String getType() {
				return "Text";
			}

			@Override
			public IRenderableObject getObject() {
				return RenderableResource.this;
			}

			@Override
			public void render(final IRenderContext poContext) {
				// The context's graphics object must be a Writer, so this rendering works only in
				// a text context.
				final Writer loWriter = (Writer)poContext.getGraphics();
				try {
					final SimpleResource loResource = RenderableResource.this.getInternalData();
					char state = ' ';
					if (loResource.isLock()) {
						state = 'o';
					} else {
						state = '.';
					}

					// Trimming happens before the append. With the default window of 50, the
					// length grows to 51, and after that each call removes one character and adds
					// one, so it stays at 51.
					if (cSChronogram.length() > Configuration.getInt("/user/chronogram/window-size", 50)) {
						cSChronogram.deleteCharAt(0);
					}
					cSChronogram.append(state);

					final String lSName = loResource.getParent().getName() + "." + loResource.getName() + "(" + loResource.getValue() + ")";
					StringBuilder lSBuffer = new StringBuilder();
					// The label is padded to this width, 25 by default, so that chronograms of
					// different resources line up in columns.
					int liPadding = Configuration.getInt("/user/text_display/entity_padding", 25);
					
					lSBuffer		.append(StringUtil.rightPadding(lSName, ' ', liPadding))
									.append(" ")
									.append(cSChronogram)
									.append("\n");
					
					loWriter.write(lSBuffer.toString());
					loWriter.flush();
				} catch (IOException e) {
				}
			}
		});
	}
}
