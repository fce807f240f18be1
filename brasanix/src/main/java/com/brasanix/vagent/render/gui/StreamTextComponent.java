package com.brasanix.vagent.render.gui;

import com.brasanix.vagent.IRenderContext;
import com.brasanix.vagent.Scheduler;
import com.brasanix.vagent.SchedulerAdapter;
import com.brasanix.vagent.SchedulerEvent;
import com.brasanix.vagent.render.ISceneViewport;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Render component writing the text viewports of its container into a
 * stream, once at the end of each step of the scheduler.
 */
public class StreamTextComponent implements IRenderComponent
{
	/** Writer on the stream; never closed. */
	private Writer coWriter = null;

	/** Viewports shown. */
	private ViewportContainer coViewports = null;

	/** Text context whose graphics is the writer. */
	private final IRenderContext coContext = new IRenderContext()
	{
		public String getType()
		{
			return "Text"; //$NON-NLS-1$
		}

		public Object getGraphics()
		{
			return coWriter;
		}
	};

	/**
	 * Constructor.
	 * @param paSArgs arguments of the component; the text component needs none
	 */
	public StreamTextComponent(String[] paSArgs)
	{
	}

	/**
	 * Sets the stream the text is written into.
	 * @param poStream the stream
	 */
	public void setStream(OutputStream poStream)
	{
		coWriter = new OutputStreamWriter(poStream);
	}

	/**
	 * Binds the component to its viewports and renders them at the end of each step.
	 * @param poContainer the viewports
	 */
	public void setViewports(ViewportContainer poContainer)
	{
		coViewports = poContainer;
		Scheduler.getScheduler().addControlerListener(new SchedulerAdapter()
		{
			public void stepEnded(SchedulerEvent poEvent)
			{
				refresh();
			}
		});
	}

	/**
	 * Renders each text viewport into the stream.
	 */
	public void refresh()
	{
		for (ISceneViewport loViewport : coViewports.getViewports())
		{
			if ("Text".equals(loViewport.getType())) //$NON-NLS-1$
			{
				loViewport.render(coContext);
			}
		}
		if (coWriter != null)
		{
			try
			{
				coWriter.flush();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
