/*
 * Models one time window of a process inside a repeating major frame. processProperties reads
 * "begin" and "end" from the slot's own properties and "major_frame" from the MultiProcess two
 * levels up. It must run before isTickInSlotTime, because an unset major frame (-1) makes that
 * check return false. isTickInSlotTime reduces the current tick modulo the major frame and records
 * the result as "1" or "0", keeping the previous value. It fires a change event only when the
 * value flips. MultiProcess uses the check to choose which process is active, and the slot
 * renderer uses it to draw its chronogram. The engine calls start, stop, beginTick and endTick,
 * which only forward to the children.
 */
package com.brasanix.ellidiss.entity.process.multiProcess;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.process.Process;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vagent.Scheduler;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;
import com.brasanix.vcore.xml.sax.ChainedHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * MultiProcessSlot defines the properties of a slot of time for a process.
 * 
 */
public class MultiProcessSlot extends Entity implements IInternalData
{
//////////////////////////////////////////////////////////////////////////////////////////////////
// Attributes	
	
	// Properties
	/** Major Frame of the current process */
	protected long     clMajorFrame = -1;
	/** Begin of the process slot in the major frame */
	protected long     clBeginSlot = -1;
	/** End of the process slot in the major frame */
	protected long     clEndSlot = -1;
	// State of the tick in the process slot (used for the rendering)
	protected String   cSState = "";
	/**
	 * Both state strings start empty, so the first evaluation always differs from the old value
	 * and fires a change event.
	 */
	protected String   cSStateOld = "";
	
//////////////////////////////////////////////////////////////////////////////////////////////////
// Constructors

	/**
	 * Default Entity constructor.
	 * 
	 *@param poDescriptor descriptor
	 */
	public MultiProcessSlot(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	}

//////////////////////////////////////////////////////////////////////////////////////////////////
// Setters/Getters - Properties	
	
	public long getBeginSlot() 
	{
		return clBeginSlot;
	}

	public long getEndSlot() 
	{
		return clEndSlot;
	}
	
	/**
	 * Passing -1 makes isTickInSlotTime report false without updating the state.
	 */
	public void setMajorFrame(long plMajorFrame) 
    {
        clMajorFrame = plMajorFrame;
    }

//////////////////////////////////////////////////////////////////////////////////////////////////
// Cloning
	@Override
	public MultiProcessSlot clone()
	{
		return null;
	}

	
//////////////////////////////////////////////////////////////////////////////////////////////////
// Renderable	
	
	@Override
	public IRenderableObject	createRenderable()
	{
		return new RenderableMultiProcessSlot(this);
	}
	
	
//////////////////////////////////////////////////////////////////////////////////////////////////
// Implementation
    
	public boolean isTickInSlotTime()
    {
        if(clMajorFrame != -1)
        {
            // The slot covers [begin, end), with end excluded. For example, with major frame 100,
            // begin 40 and end 60, tick 250 gives 50, which is inside, while tick 260 gives 60,
            // which is outside.
            long piTickMajorFrame = Scheduler.getScheduler().getCurrentTick() % clMajorFrame;
            // The state is overwritten on every call. When several callers (MultiProcess beginTick
            // and endTick, and the renderer) check within one tick, only the first call that sees
            // a transition fires the event.
            cSStateOld = cSState;
            if((piTickMajorFrame >= clBeginSlot) && (piTickMajorFrame < clEndSlot))
            {
                cSState = "1";
            } 
            else 
            {
                cSState = "0";
            }
            if(!cSStateOld.equals(cSState)) fireChangeState();
            return cSState.equals("1");
        }
        // With no major frame, the previous state is kept and no event fires.
        return false;
    }
	
//////////////////////////////////////////////////////////////////////////////////////////////////
// Engine aPI

	/*
	 * (non-Javadoc)
	 * @see com.brasanix.vagent.IEngineModel#start()
	 */
	public void start()
	{
	    for(IEntity loEntity: coChildren)
        {
            loEntity.start();
        }
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.brasanix.vagent.IEngineModel#stop()
	 */
	public void stop()
	{
	    for(IEntity loEntity: coChildren)
        {
            loEntity.stop();
        }
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.brasanix.vagent.IEngineModel#beginTick()
	 */
	public void beginTick()
	{
	    for(IEntity loEntity: coChildren)
        {
            loEntity.beginTick();
        }
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.brasanix.vagent.IEngineModel#endTick()
	 */
	public void endTick()
	{
	    for(IEntity loEntity: coChildren)
        {
            loEntity.endTick();
        }
	}
	
	public String getOldState()
	{
		return cSStateOld;
	}

	public String getNewState()
	{
		return cSState;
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
	        // Children are processed before this slot reads its own properties.
	        loEntity.processProperties();
	    }
		// ================
	    HashMap<String, ArrayList<String> > loProperties = getProperties();
	    for (Iterator<Map.Entry<String, ArrayList<String>>> it = loProperties.entrySet().iterator(); it.hasNext(); )
	    {
	        Map.Entry<String, ArrayList<String>> e = it.next();
	        ArrayList<String> loValues = e.getValue();
	     // Begin of the slot in the major frame
	        if("begin".equals(e.getKey().toLowerCase()))
	        {
	            String lSValue = loValues.get(loValues.size()-1).toUpperCase();
	            // If the property is repeated, the last value wins. A non-numeric value raises
	            // NumberFormatException to the caller.
	            clBeginSlot = Long.parseLong(lSValue);
	        }
	        // End of the slot in the major frame
	        if("end".equals(e.getKey().toLowerCase()))
	        {
	            String lSValue = loValues.get(loValues.size()-1).toUpperCase();
	            clEndSlot = Long.parseLong(lSValue);
	        }
	    }
	    // The major frame is taken only when the parent is a Process directly under a
	    // MultiProcess. Otherwise clMajorFrame keeps its current value, which is -1 unless
	    // setMajorFrame was called.
	    if((coParent != null) && (coParent instanceof Process) && (coParent.getParent() instanceof MultiProcess))
	    {
	        loProperties = coParent.getParent().getProperties();
	        for (Iterator<Map.Entry<String, ArrayList<String>>> it = loProperties.entrySet().iterator(); it.hasNext(); )
	        {
	            Map.Entry<String, ArrayList<String>> e = it.next();
	            ArrayList<String> loValues = e.getValue();
	            if("major_frame".equals(e.getKey().toLowerCase()))
	            {
	                String lSValue = loValues.get(loValues.size()-1).toUpperCase();
	                // A repeated "major_frame" property also resolves to its last value.
	                clMajorFrame = Long.parseLong(lSValue);
	            }
	        }
	    }
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.brasanix.ellidiss.entity.IEntityHierarchy#fromXML()
	 */
	public ChainedHandler 	fromXML()
	{
		// Slots use the generic entity handler, so their properties come from plain property
		// elements.
		return new EntityHandler();
	}
}
