package com.brasanix.ellidiss.entity.port.eventPort;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.port.DequeueProtocol.IDequeueProtocol;
import com.brasanix.ellidiss.entity.port.Port;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.event.EventListenerList;

/**
 * Event port that buffers received parameters in a FIFO bounded by ciSizeFifo. The newest
 * parameter is kept at the head of the list.
 */
public class EventPort extends Port
{
	/** Buffer of events received */
	protected LinkedList<String>coBufferedParameters = new LinkedList<String>();
	/**
	 * Empty when the buffer was empty before the latest arrival. Otherwise it holds the count
	 * before that arrival as text, e.g. "2" when a third item arrives.
	 */
	protected String cSParametersOld = "";
	/** Dequeue protocol */
	protected IDequeueProtocol coDequeueProtocol = null;
	/** FIFO size */
	protected int ciSizeFifo = 1;
	/** The event-port listeners list */
   	public final EventListenerList coEventPortListeners = new EventListenerList();

	/**
	 * Create an instance of EventPort
	 * @param poDescriptor
	 */
   	public EventPort(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	}
	/**
   	 * Add the listener to the list of observers
   	 * @param poListener
   	 */
	public void addEventPortListener(IEventPortListener poListener)
	{
		// EventListenerList keys each listener by class, and the fire loops only notify entries
		// keyed by IEventPortListener.class.
		coEventPortListeners.add(IEventPortListener.class, poListener);
	}

	/**
   	 * Remove the listener to the list of observers
   	 * @param poListener
   	 */
	public void removeEventPortListener(IEventPortListener poListener)
	{
		coEventPortListeners.remove(IEventPortListener.class, poListener);
	}

	/**
	 * Get the size of FIFO
	 * @return the size of FIFO
	 */
	public int getSizeFifo()
	{
		return ciSizeFifo;
	}

	/**
	 * Get the buffer of the parameters received
	 * @return The parameters of the items received
	 */
	public LinkedList<String> getBufferedParameters()
	{
		return coBufferedParameters;
	}

    /**
     * Get the dequeue protocol for event port
     * @return
     */
    public IDequeueProtocol getDequeueProtocol()
	{
		return coDequeueProtocol;
	}

	/**
	 * Check if a data is waiting in the fifo
	 * @return
	 */
    public boolean isEnable()
	{
		// True exactly when at least one parameter is buffered.
		if(coBufferedParameters.size() != 0)
			return true;
	return false;
	}

    /**
     * Start the event port
     */
	public void start()
	{
		Iterator<IEntity> loIterator = coChildren.iterator();
		while(loIterator.hasNext())
			loIterator.next().start();
	}

	/**
     * Stop the event port
     */
	public void stop()
	{
		Iterator<IEntity> loIterator = coChildren.iterator();
		while(loIterator.hasNext())
			loIterator.next().stop();
	}

	/**
	 * Add the parameter received
	 */
	public void enable(String pSParameter, IEntity poSource)
	{
		// At capacity the new parameter is dropped and only an error is recorded. With the default
		// size of 1, a second arrival before dequeue is rejected.
		if(coBufferedParameters.size() < ciSizeFifo)
		{
			cSParametersOld = "";
			if(coBufferedParameters.size() > 0)
				computeParametersOld();
			// Add the new parameter
			coBufferedParameters.addFirst(pSParameter);
		}
		else
			addError("EventPortIn_SIZE_FIFO_ERROR", "");
	}

	public void computeParametersOld()
	{
		cSParametersOld = String.valueOf(getBufferedParameters().size());
	}

	public EventPort clone()
	{
		return null;
	}

	public IRenderableObject createRenderable()
	{
		return new RenderableEventPort(this);
	}
}
