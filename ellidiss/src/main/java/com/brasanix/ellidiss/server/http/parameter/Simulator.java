/*
 * Turns the value of this HTTP parameter into a simulator command: pause, resume, exit, or a
 * non-negative tick delay in milliseconds. It returns a status text on success and null otherwise,
 * which the handler reports as a parameter error.
 */
package com.brasanix.ellidiss.server.http.parameter;

import com.brasanix.ellidiss.PluginInstance;
import com.brasanix.ellidiss.simulator.SimulatorControl;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * HTTP parameter class.
 * List of the parameter of the simulator.
 * 
 */
public class Simulator extends PluginInstance implements IHTTPParameter, IInternalData
{

	/**
	 * Constructor.
	 * 
	 * @param poDescriptor Descriptor.
	 */
	public Simulator(IPluginDescriptor poDescriptor) 
	{
		super(poDescriptor);
	}

	@Override
	public String processParameter(String pSValue) 
	{
		pSValue = pSValue.toLowerCase();
		// Pause succeeds only while the scheduler is running; otherwise control falls through to
		// the number parse, which fails and returns null.
		if((("p".equals(pSValue) || "pause".equals(pSValue)) && SimulatorControl.getInstance().pause()))
		{
			return "Pause OK";
		}
		else if((("r".equals(pSValue) || "resume".equals(pSValue)) && SimulatorControl.getInstance().resume()))
		{
			return "Resume OK";
		}
		else if(("e".equals(pSValue) || "exit".equals(pSValue)) && SimulatorControl.getInstance().resume())
		{
			System.exit(0);
		}
		else
		{
			try
			{
				// Changer le découpage du scheduler.
				int liTimeBetweenTick = Integer.parseInt(pSValue); 
				// For example "250" sets a 250 ms delay and "0" is accepted, while "-5" returns
				// null.
				if(liTimeBetweenTick < 0)
				{
					return null;
				}
				SimulatorControl.getInstance().setTimeBetweenTick(liTimeBetweenTick);
				return "Change time between tick OK : " + liTimeBetweenTick + "ms";
			}
			catch(NumberFormatException e)
			{
			}
		}
		return null;
	}

	@Override
	public Simulator clone()
	{
		return null;
	}

}
