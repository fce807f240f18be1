package com.brasanix.ellidiss.entity.process.multiProcess;

import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.communication.Communication;
import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.IEntityListener;
import com.brasanix.ellidiss.entity.process.IProcessListener;
import com.brasanix.ellidiss.entity.process.Process;
import com.brasanix.ellidiss.entity.process.ProcessEvent;
import com.brasanix.ellidiss.entity.process.schedulingProtocol.ISchedulingProtocol;
import com.brasanix.ellidiss.entity.thread.EThreadState;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vagent.Scheduler;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;
import com.brasanix.vcore.xml.sax.ChainedHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * MultiProcess defines a process whose child processes each run in their own time slot.
 * 
 */
public class MultiProcess extends Process implements IInternalData
{
	/**
	 * ProcessSlotSort is a private class that sorts the process slots by increasing begin slot
	 * to execute them in the good order during the major frame.
	 */
	private class ProcessSlotSort implements Comparator<MultiProcessSlot> 
	{
	    // Method of the comparator interface  
			public int compare(MultiProcessSlot poSlot1, MultiProcessSlot poSlot2) 
			{  
				// Orders slots by begin tick, so beginning at 4 sorts before beginning at 10 (4 -
				// 10 = -6). Equal begins compare as 0 and keep their order, because the sort is
				// stable.
				return (int) (poSlot1.getBeginSlot() - poSlot2.getBeginSlot());
			}
	};
	
//////////////////////////////////////////////////////////////////////////////////////////////////
// Attributes
	// Children (process slot)
	protected ArrayList<MultiProcessSlot>						coProcessSlots = new ArrayList<MultiProcessSlot>();

	
//////////////////////////////////////////////////////////////////////////////////////////////////
// Constructors
	
	/**
	 * Entity constructor.
	 * 
	 *@param  poDescriptor descriptor
	 */
	public MultiProcess(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	}

	
//////////////////////////////////////////////////////////////////////////////////////////////////
// Setters/Getters - Properties
	public String getSchedulingProtocol() 
	{
		return cSSchedulingProtocol;
	}

	
//////////////////////////////////////////////////////////////////////////////////////////////////
// Cloning
	@Override
	public MultiProcess clone()
	{
		return null;
	}

	
//////////////////////////////////////////////////////////////////////////////////////////////////
// Renderable	
	
	@Override
	public IRenderableObject	createRenderable()
	{
		return new RenderableMultiProcess(this);
	}
	
//////////////////////////////////////////////////////////////////////////////////////////////////
// Engine API

	/*
	 * (non-Javadoc)
	 * @see com.brasanix.vagent.IEngineModel#start()
	 */
	@Override
	public void start()
	{
	    // Slots are collected two levels down: only MultiProcessSlot children of child Process
	    // entities are used. Slots placed directly under this entity are not collected.
	    coProcessSlots.clear();
	    for(IEntity loProcess: getEntityChildren())
	    {
	        if(loProcess instanceof Process)
	        {
	            for(IEntity loSlot : loProcess.getEntityChildren())
	            {
	                if(loSlot instanceof MultiProcessSlot)
	                {
	                    coProcessSlots.add((MultiProcessSlot) loSlot);
	                }
	            }
	        }
	    }
	    //Sort the process slot with increasing begin slot
	    Collections.sort(coProcessSlots, new ProcessSlotSort());
	    // Start the scheduling protocol
	    if(coSchedulingProtocol != null)
	    {
	        // cbActive is set only when processProperties created a protocol. Without a
	        // "scheduling_protocol_multiprocess" property, cbActive is left untouched.
	        coSchedulingProtocol.start();
	        // Activate de scheduling protocol
	        cbActive = true;
	    }
	    
	    // Start the children
	    for (IEntity loEntity : coChildren)
	    {
	        // Children start only after the slot list is built and sorted.
	        loEntity.start();
	    }
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.brasanix.vagent.IEngineModel#stop()
	 */
	@Override
	public void stop()
	{
	    // Stop the children
	    for (IEntity loEntity : coChildren)
	    {
	        loEntity.stop();
	    }
	    // Stop the scheduling protocol
	    if(coSchedulingProtocol != null)
	    {
	        coSchedulingProtocol.stop();
	        // Disable the scheduling protocol
	        cbActive = false;
	    }
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.brasanix.vagent.IEngineModel#beginTick()
	 */
	@Override
	public void beginTick()
	{
		// Call the childs 'beginTick' methods
		for (IEntity loEntity : coChildren)
		{
			// Children tick first, then behaviours are switched by slot, then listeners are fired.
			loEntity.beginTick();
		}
		// Enable/Disable the links depending on the slot is in progress or not
		IEntity loActiveProcess = null;
		// Every slot is evaluated, and each call may fire a slot state change. When several slots
		// contain the tick, the last one in begin order decides the active process. When none
		// does, this stays null and every slotted process is disabled.
		for(MultiProcessSlot loSlot: coProcessSlots)
		{
			if(loSlot.isTickInSlotTime())
			{
				loActiveProcess = loSlot.getParent();
			}
		}
		for(MultiProcessSlot loSlot: coProcessSlots)
		{
			// A process with several slots is visited once per slot. Enabling also enables its
			// SimpleThread children, while disabling touches only the process itself; its threads
			// are disabled in endTick.
			if(loSlot.getParent().equals(loActiveProcess))
			{
				// Activate the process (task) we are in the slot of
				loSlot.getParent().enableBehaviour();
				for(IEntity loEntity: loSlot.getParent().getEntityChildren())
				{
					if(loEntity instanceof SimpleThread)
					{
						loEntity.enableBehaviour();
					}
				}
			}
			else
			{
				//Disable all the others
				loSlot.getParent().disableBehaviour();
			}
		}
		
		// Call the listeners
		fireBeginTick();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.brasanix.vagent.IEngineModel#endTick()
	 */
	@Override
	public void endTick()
	{
	    // The active process is recomputed with the same rule as in beginTick, so a slot ending on
	    // this tick is seen here.
	    IEntity loActiveProcess = null;
        for(MultiProcessSlot loSlot: coProcessSlots)
        {
            if(loSlot.isTickInSlotTime())
            {
                loActiveProcess = loSlot.getParent();
            }
        }
        
        for(MultiProcessSlot loSlot: coProcessSlots)
        {
            // Threads of every process outside its slot are wound down. A running thread, or a
            // suspended one whose dispatch() returns true, is made READY and ended for this tick.
            // dispatch() is asked only for suspended threads. Every SimpleThread is then disabled.
            if(!loSlot.getParent().equals(loActiveProcess))
            {
                for(IEntity loEntity: loSlot.getParent().getEntityChildren())
                {
                    if(loEntity instanceof SimpleThread)
                    {
                        SimpleThread loThread = (SimpleThread)loEntity;
                        if(loThread.getState() == EThreadState.THREAD_STATE_RUNNING || (loThread.getState() == EThreadState.THREAD_STATE_SUSPENDED && loThread.getDispatchProtocol().dispatch()))
                        {
                            loThread.setState(EThreadState.THREAD_STATE_READY);
                            loThread.endTick();
                        }
                        //Disable all the threads
                        loEntity.disableBehaviour();
                    }
                }
            }
        }
	    
	    // The selected thread of every child process is cleared before the children's endTick
	    // runs.
	    for(IEntity loEntity: coChildren)
	    {
	        if(loEntity instanceof Process)
	        {
	            Process p = (Process)loEntity;
	            p.setThreadToBeExecuted(null);
	        }
	    }
	    
	    // Call the children 'endTick' methods
		for (IEntity loEntity : coChildren)
		{
			loEntity.endTick();
		}
		
		// Call the listeners
		fireEndTick();
		// A failed write is ignored, so the tick still completes. The message carries the current
		// tick number.
		try 
		{
			StringBuilder loStringBuilder = new StringBuilder();
	        loStringBuilder.append("MARZHIN tick : ").append(Scheduler.getScheduler().getCurrentTick());
			Communication.getInstance().writeMessage(loStringBuilder.toString());
		} 
		catch (IOException e) 
		{
			// Nothing to do here
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.brasanix.vagent.IEngineNode#fireBeginTick()
	 */
	@Override
	public void fireBeginTick()
	{
		//Let's get listeners
		final Object[] laoListeners = coListeners.getListenerList();
		// Listener entries are (class, listener) pairs walked from the end, so the last added
		// listener is notified first. One event is built lazily and shared by all of them.
		ProcessEvent loEvent = null;
		
		// run through listeners
		for (int i = laoListeners.length - 2; i >= 0; i -= 2)
		{
			if(laoListeners[i] == IEntityListener.class)
			{
				if(loEvent == null)
				{
					loEvent = new ProcessEvent(this, Scheduler.getScheduler().getCurrentTick());
				}
				((IProcessListener) laoListeners[i + 1]).onBeginTick(loEvent);
			}
		}			
	}
	
	/**
	 * Same pair walk and shared lazy event as fireBeginTick.
	 */
	@Override
	protected void fireEndTick()
	{
		//Let's get listeners
		final Object[] laoListeners = coListeners.getListenerList();
		ProcessEvent loEvent = null;
		
		// run through listeners
		for (int i = laoListeners.length - 2; i >= 0; i -= 2)
		{
			if(laoListeners[i] == IEntityListener.class)
			{
				if(loEvent == null)
				{
					loEvent = new ProcessEvent(this, Scheduler.getScheduler().getCurrentTick());
				}
				((IProcessListener) laoListeners[i + 1]).onEndTick(loEvent);	
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.brasanix.ellidiss.entity.IEntityHierarchy#processProperties()
	 */
	@Override
	public void 		processProperties()
	throws NumberFormatException,
	SAXException
	{
		// ==================
		// PROCESS CHILDREN
	    for(IEntity loEntity: coChildren)
	    {
	        loEntity.processProperties();
	    }
		// ================
	    //Create scheduling protocol for this process
	    cSSchedulingProtocol = "";
	    // Both names are reset on each call, so a missing property leaves them empty rather than
	    // stale.
	    cSProcessorName = "";
	    HashMap<String, ArrayList<String> > loProperties = getProperties();
	    for (Iterator<Map.Entry<String, ArrayList<String>>> it = loProperties.entrySet().iterator(); it.hasNext(); )
	    {
	        Map.Entry<String, ArrayList<String>> e = it.next();
	        ArrayList<String> loValues = e.getValue();
	        // Scheduling protocol
	        if("scheduling_protocol_multiprocess".equals(e.getKey().toLowerCase()))
	        {
	            // Keys match case-insensitively and the last value wins when a property repeats.
	            // This assumes at least one value. The value is upper-cased before the plugin
	            // lookup, but the error message shows it as written.
	            String lSValue = loValues.get(loValues.size()-1).toUpperCase();
	            coSchedulingProtocol = PluginsRegistry.getInstance().newInstance(ISchedulingProtocol.class, lSValue);
	            if (coSchedulingProtocol == null)
				{
					throw new SAXException("Unknowned type or no plugin found for scheduling protocol protocol '"+loValues.get(loValues.size() - 1)+"' for '"+getId()+"'");
				}
	            // The name is stored only after the plugin was found.
	            cSSchedulingProtocol = lSValue;
	            coSchedulingProtocol.setProcess(this);
	        }
	        // Processor (to make the link with the good processor)
	        if("processor".equals(e.getKey().toLowerCase()))
	        {
	            // The processor name is kept as written, not upper-cased.
	            cSProcessorName = loValues.get(loValues.size()-1);
	        }
	    }
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.brasanix.ellidiss.entity.IEntityHierarchy#fromXML()
	 */
	public ChainedHandler 	fromXML()
	{
		// A new handler per call, so each parse starts with cbCurrentNode set to true.
		return new MultiProcessHandler();
	}


//////////////////////////////////////////////////////////////////////////////////////////////////
// XML 
	
	/**
	 * ProcessHandler handles the process XML parsing.
	 */
	@SuppressWarnings("synthetic-access")
    protected class MultiProcessHandler extends Entity.EntityHandler
	{
//////////////////////////////////////////////////////////////////////////////////////////////////
// Attributes
		/** Current node */
		boolean 	cbCurrentNode = true;
		/**
		 * Holds only the most recently created child entity.
		 */
		private IEntity coEntity;
		
//////////////////////////////////////////////////////////////////////////////////////////////////
// XML 	

		/**
		 * Constructor.
		 * 
		 */
		protected MultiProcessHandler()
		{
			super();
		}
		
		/*
		 * (non-Javadoc)
		 * @see com.brasanix.vcore.xml.sax.DoctypeResolver.Handler#startElement(java.lang.String, java.lang.String, org.xml.sax.Attributes)
		 */
		@Override
		public void
		startElement(
		        String			pSUri, 
		        String			pSLocalName,
		        String			pSName, 
		        Attributes		poAttributes)
		throws SAXException, NumberFormatException
		{
			// Set properties (in all cases)
			if("property".equals(pSName))
			{
				// Absent (null) or empty-string names or values are skipped.
				String lSName = poAttributes.getValue("name");
				String lSValue = poAttributes.getValue("value");

				if(lSName != null && lSValue != null && !"".equals(lSName) && !"".equals(lSValue))
				{
					addProperty(lSName, lSValue);
				}
			}
			
			// Manage the child entities
			if ("root".equals(pSName) || "entity".equals(pSName))
			{
				String 		lSType 	= poAttributes.getValue("type");
				
				// The first "root" or "entity" element is this process's own node and sets its
				// name. Every later one creates a child.
				if (cbCurrentNode)
				{
					cSName = poAttributes.getValue("name");
					if (cSName == null)
					{
						throw new SAXException("entity '"+lSType+"' node : Attribute 'name' required.");
					}
					cbCurrentNode = false;
				}
				else
				{
					if (lSType != null && !"".equals(lSType))
					{
						// Create and parse the entity
						coEntity = PluginsRegistry.getInstance().newInstance(IEntity.class, lSType);
						if (coEntity == null)
						{
							throw new SAXException("Unknowed type or no plugin found for '"+lSType+"'");
						}
						// The child handler gets the same start element, so it sees its own
						// opening node. Registration then rejects a name already known to the
						// VirtualMachine.
						startSubParse(coEntity.fromXML(), pSUri, pSLocalName, pSName, poAttributes);
						// Register the entity to the XML
						addEntity(coEntity);
						if (!VirtualMachine.getInstance().register(coEntity))
						{
							throw new SAXException("ProcessHandler : '"+coEntity.getName()+"' already exists.");
						}
					}
					else
					{
						throw new SAXException("'entity' node : Attribute 'type' required.");
					}
				}
			}
		}
		/*
		 * (non-Javadoc)
		 * @see com.brasanix.vcore.xml.sax.DoctypeResolver.Handler#endElement(java.lang.String, java.lang.String, java.lang.String)
		 */
		@Override
		public void 
		endElement(
		        String pSUri, 
		        String pSLocalName, 
		        String pSName)
		throws SAXException
		{
		    // Only closing an "entity" element ends this handler; closing "root" does not.
		    if ("entity".equals(pSName))
		    {
		        endDocument();
		    }
		}
		
		/**
		 * Nothing to do, since the child was already added when its element started.
		 */
		@Override
		protected void endOfSubParse(ChainedHandler pPoSubHandler) throws SAXException {
			// Do nothing
		}
	}
}
