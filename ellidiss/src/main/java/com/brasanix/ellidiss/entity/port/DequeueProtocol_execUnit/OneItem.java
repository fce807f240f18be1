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
 * The class which defines the "Dequeue_protocol_exeUnit" = OneItem
 * 
 */
public class OneItem extends PluginInstance implements IDequeueProtocol, IInternalData
{

	// references the EventPortIn connected with the DequeueProtocol
	public EventPortIn coEventPortIn = null; 
	public EventDataPortIn coEventDataPortIn = null; 
	
	/**
	 * Each run only reports port status. The event port is read here and the data port in the
	 * error message, so both setters must be called before starting.
	 */
	private ExecUnit coExecUnit =
			new ExecUnit()
				{
		
				@Override
				public void run()
				{
					try
						{
						// With the display flag on, a run prints a line such as "
						// EventPortIn(OneItem) : P.in Queue_size=4 actif 1", where the last number
						// is the buffered count.
						if(VirtualMachine.getInstance().getDisplayExecUnit())
							{
							final StringBuffer lSStatus = new StringBuffer();
							lSStatus.append("   EventPortIn(OneItem) : ").append(coEventPortIn.getParent().getName()).append(".")
							.append(coEventPortIn.getName()).append(" ")
							.append("Queue_size=").append(coEventPortIn.getSizeFifo()).append(" ")
							.append((coEventPortIn.isEnable()) ? "actif" : "inactif").append(" ")
							.append(coEventPortIn.getBufferedParameters().size());
							System.out.println(lSStatus.toString());
							}
						}
					
					catch (Exception e)
						{
						// The exception is logged and not rethrown, so a failing status print
						// never escapes run().
						Logger.getLogger("ellidiss").log(Level.SEVERE, 
								new StringBuilder("ExeUnit Dequeue_Protocol 'OneItem' error : event=").append(coEventPortIn.getName()).append(" data=").append(coEventDataPortIn.getName()).toString(), e);
						}
					}
				};
			
				/**
				 * @param poDescriptor the plugin descriptor
				 */
				public OneItem( IPluginDescriptor poDescriptor )
				{
					super( poDescriptor);
				}
				
				/**
				 * @param poEventPortIn the eventPortIn instance connected with this dequeueProtocol
				 */
			
				@Override
				public void setEventPortIn(EventPortIn poEventPortIn)
					{
						coEventPortIn = poEventPortIn;
					}
				
				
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
			// Always the same instance, so the unit a caller holds is the one that start and stop
			// suspend or resume.
			return coExecUnit;
		}
	
	/**
	 * Dummy instance: returns <code>null</code>
	 */
	@Override
	public OneItem clone ()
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
	
	/**
	 * There is no buffer here; the fifo belongs to the port.
	 */
	@Override
	public void clearData ()
		{
		// nothing to clear here
		}
}
