package com.brasanix.ellidiss.entity.port.DequeueProtocol_execUnit;

import com.brasanix.ellidiss.PluginInstance;
import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.EventDataPortIn;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.EventPortIn;
import com.brasanix.vagent.ExecUnit;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The class which defines the "Dequeue_protocol_execUnit" = AllItems
 * 
 */
public class AllItems extends PluginInstance implements IDequeueProtocol, IInternalData
{
	// references the EventPortIn connected with the DequeueProtocol
	public EventPortIn coEventPortIn = null;
	public EventDataPortIn coEventDataPortIn = null;

	
	/**
	 * Each run only reports port status. It reads coEventPortIn, so setEventPortIn must be called
	 * before the unit is started.
	 */
	private ExecUnit coExecUnit =
		new ExecUnit()
			{
			
			@Override
			public void run()
				{
				try
					{  
					 // Output goes to standard output only when the virtual machine's display flag
					 // is on, for example "   EventPortIn(AllItems) : P.in true 2".
					 if(VirtualMachine.getInstance().getDisplayExecUnit())
						{
						final StringBuffer lSStatus = new StringBuffer();
						lSStatus.append("   EventPortIn(AllItems) : ").append(coEventPortIn.getParent().getName()).append(".").append(coEventPortIn.getName()).append(" ")
											.append(coEventPortIn.isEnable()).append(" ").append(coEventPortIn.getBufferedParameters().size());
						System.out.println(lSStatus.toString());
						}
					}
				
				catch (Exception e)
					{
					// The exception is logged rather than rethrown, so a failing run does not
					// propagate out of run().
					Logger.getLogger("ellidiss").log(Level.SEVERE, new StringBuilder("ExeUnit Dequeue_Protocol 'AllItems' error : ").append(coEventPortIn.getName()).toString(), e);
					}
				}
			};
	
	/**
	 * @param poDescriptor the plugin descriptor
	 */
	public AllItems( IPluginDescriptor poDescriptor )
	{
		super(poDescriptor);
	}
	
	/**
	 * @param poEventPortIn the eventPortIn instance connected with this dequeueProtocol
	 */
	@Override
	public void setEventPortIn(EventPortIn poEventPortIn)
		{
		coEventPortIn = poEventPortIn;
		}
	
	/**
	 * @param poEventDataPortIn the eventDataPortIn instance connected with this dequeueProtocol
	 */
	@Override
	public void setEventDataPortIn(EventDataPortIn poEventDataPortIn)
		{
		coEventDataPortIn = poEventDataPortIn;
		}
	
	/**
	 * Needed to start the execution unit run() method for this Entity
	 * @return the execution unit run() method for this Entity
	 */
	@Override
	public ExecUnit getExecUnit()
		{
		// The same ExecUnit instance is returned on every call, so start and stop act on the unit
		// the caller holds.
		return coExecUnit;
		}
	
	/**
	 * Dummy instance: returns <code>null</code>
	 */
	@Override
	public AllItems clone ()
		{
		return null;
		}

	/**
	 * <b>Overriden method.</b> 
	 * <br>Needed to start the ExecUnit
	 */
	@Override
	public void start()
		{
		// Only clears the suspended flag; the unit is created once with this object and reused
		// after stop.
		coExecUnit.setSuspended(false);
		}

	/**
	 * <b>Overriden method.</b> 
	 * <br>Needed to clean stop the ExecUnit
	 */
	@Override
	public void stop()
		{
		coExecUnit.setSuspended(true);
		}
	
	@Override
	public void clearData ()
		{
		// nothing to clear here
		}

}
