package com.brasanix.ellidiss.simulator;

import com.brasanix.ellidiss.IParser;
import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.communication.Communication;
import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.code.Code;
import com.brasanix.ellidiss.entity.device.Device;
import com.brasanix.ellidiss.entity.instruction.Instruction;
import com.brasanix.ellidiss.entity.port.Port;
import com.brasanix.ellidiss.parser.ParseException;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vagent.ERunningMode;
import com.brasanix.vagent.ERunningStatus;
import com.brasanix.vagent.ETickMode;
import com.brasanix.vagent.Scheduler;
import com.brasanix.vagent.SchedulerAdapter;
import com.brasanix.vagent.SchedulerEvent;
import com.brasanix.vagent.render.gui.actions.Actions;
import com.brasanix.vagent.render.gui.actions.InitSequence;
import com.brasanix.vagent.render.gui.actions.PlayPauseAction;
import com.brasanix.vcore.io.AutoReloadOperation;
import com.brasanix.vcore.io.AutoReloadResourceManager;
import com.brasanix.vcore.io.FileToolkit;
import com.brasanix.vcore.io.ResourceResolver;
import com.brasanix.vcore.resources.Resources;
import com.brasanix.vcore.util.AbstractMain;
import com.brasanix.vcore.util.Configuration;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class SimulatorControl 
{

	protected int ciTimeBetweenTick = 500;

	final AutoReloadResourceManager coARManager = new AutoReloadResourceManager(500);

	protected HashMap<File, Init> coFileToCheck = new HashMap<File, Init>();

	protected boolean cbSavedCurrentTick = false;

	protected File coCurrentFile = null;

	//-- Singleton

	/**
	 * Instance of the class for the Singleton design pattern.
	 */
	private final static SimulatorControl coSimulatorControl = new SimulatorControl() ; 

	/**
	 * Static method for the recovery of the Singleton Design Pattern.
	 * @return Return the instance of the Singleton Design Pattern.
	 */
	public static SimulatorControl getInstance()
	{
		return SimulatorControl.coSimulatorControl ;
	}

	//-- End Singleton

	/**
	 * Constructor.
	 */
	private SimulatorControl()
	{
		// Apply Timetick in user preferences.
		int timetick = Configuration.getInt("/user/scheduler/timetick");
		if(timetick != 0)
		{
			ciTimeBetweenTick = timetick;
		}

		Scheduler.getScheduler().addControlerListener(
				new SchedulerAdapter() 
				{
					@Override
					public void stepBegun(SchedulerEvent poEvent)
					{	
					}
					@Override
					public void stepEnded(SchedulerEvent poEvent) 
					{
						try 
						{
							Thread.sleep(SimulatorControl.getInstance().getTimeBetweenTick());
						} 
						catch (InterruptedException e) 
						{
						}
					}
				});
	}

	public boolean getSavedCurrentTick()
	{
		return cbSavedCurrentTick;
	}

	/**
	 * Node a fatal error on the simulator.
	 * This method stops the simulator.
	 * 
	 * @param pSError error message
	 */
	public void fatalError(String pSError)
	{
		try
		{
			Communication.getInstance().writeMessage("Simulator fatal error (simulator stopped) : "+pSError);
		}
		catch (Exception e)
		{
			pSError = pSError + " (Communication error :"+e.getMessage()+")";
		}

		String lSLineSep = System.getProperty("line.separator");
		StringBuffer lSBuffer = new StringBuffer();
		lSBuffer.append(lSLineSep)
				.append(Resources.getString(AbstractMain.class, "fatal_error"))
				.append(" : ")
				.append(lSLineSep)
				.append(pSError);

		System.err.println(lSBuffer);
		System.exit(1);
	}

	/**
	 * Node an error on the simulator.
	 * Unlike fatalError, this method does not stop the simulator.
	 * 
	 * @param pSError error message.
	 */
	public void Error(String pSError)
	{
		try
		{
			Communication.getInstance().writeMessage("Simulator fatal error (simulator stopped) : "+pSError);
		}
		catch (Exception e)
		{
			pSError = pSError + " (Communication error :"+e.getMessage()+")";
		}

		String lSLineSep = System.getProperty("line.separator");
		StringBuffer lSBuffer = new StringBuffer();
		lSBuffer.append(lSLineSep)
				.append(Resources.getString(AbstractMain.class, "fatal_error"))
				.append(" : ")
				.append(lSLineSep)
				.append(pSError);

		System.err.println(lSBuffer);
	}

	/**
	 * Pause the simulator.
	 * 
	 * @return true operation succeeded; false otherwise.
	 */
	public boolean pause()
	{
		if(Scheduler.getScheduler().getRunningStatus() == ERunningStatus.RUNNING)
		{
			Scheduler.getScheduler().setRunningMode(ERunningMode.PAUSE);
			return true;
		}
		return false;
	}

	/**
	 * Resume the simulator.
	 * 
	 * @return true operation succeeded; false otherwise.
	 */
	public boolean resume()
	{
		if(Scheduler.getScheduler().getRunningStatus() == ERunningStatus.PAUSING)
		{
			Scheduler.getScheduler().setRunningMode(ERunningMode.RUN);
			return true;
		}
		return false;
	}

	/**
	 * Stop the simulator.
	 */
	public void stop()
	{
		System.exit(0);
	}

	/**
	 * Return the simulator's version. 
	 * 
	 * @return the simulator's version.
	 */
	public String getVersion()
	{
		return AbstractMain.getSoftwareInfo().getName() + " " + AbstractMain.getSoftwareInfo().getVersion().getVersion() + " " + AbstractMain.getSoftwareInfo().getVersion().getBuildNumber();
	}

	/**
	 * Reload the current configuration file (not supported).
	 * 
	 * @return always false.
	 */
	public boolean reloadFile()
	{
		return false;
	}

	/**
	 * Load a configuration file.
	 * 
	 * @param pSFile path of the file.
	 * @param pbSavedCurrentTick reload current tick ?
	 * 
	 * @return true operation succeeded; false otherwise.
	 */
	public boolean loadFile(String pSFile, boolean pbSavedCurrentTick)
	{
		cbSavedCurrentTick = pbSavedCurrentTick;

		coCurrentFile = new File(pSFile);
		if(coCurrentFile.exists())
		{
			try
			{
				// Stop the simulation ?
				if(Scheduler.getScheduler().getRunningMode() != ERunningMode.STOP)
				{
					Scheduler.getScheduler().setRunningMode(ERunningMode.STOP);
					Scheduler.getScheduler().waitForStop();
					Scheduler.getScheduler().setSavedCurrentTick(cbSavedCurrentTick);
				}

				// Initialization: creation of the objet Init 
				// (if init objet is already exists, we, select the right objet).
				Init loInitSequence = null;
				if(coFileToCheck.containsKey(coCurrentFile) == false)
				{
					// New objet init.
					loInitSequence = new Init(pSFile);   

					// Add the objet Init to the objet coFileToCheck.
					coFileToCheck.put(coCurrentFile, loInitSequence);

					//--- Add listener to reload file.
					coARManager.addResource(
							ResourceResolver.getInstance().resolveResourceFile(pSFile),
							new AutoReloadOperation() 
							{
								// Callback method.
								@Override
								public boolean reloadResource(Object poResource) 
								{
									if(Configuration.getBoolean("/user/scheduler/auto_reload", false) == true)
									{
										try
										{
											Scheduler.getScheduler().setRunningMode(ERunningMode.STOP);
											Scheduler.getScheduler().waitForStop();
											Scheduler.getScheduler().setSavedCurrentTick(cbSavedCurrentTick);
											Init loInitSequence = coFileToCheck.get((File)poResource);
											loInitSequence.run();

											// Init done without error ?
											if(loInitSequence.hasFailed() == false)
											{
												Scheduler.getScheduler().setRunningMode(ERunningMode.RUN);
												Actions.getAction("simulation_stop").setEnabled(true);
												return true;
											}
											else
											{
												Error("reloading file error.");
												return false;
											}
										}
										catch (Exception e)
										{
											fatalError("reloading file error : "+e.getMessage());
											return true;
										}
									}
									return true;
								}
							});
				}
				else
				{
					// liInitSequence will init the simulator for the selected file.
					loInitSequence = coFileToCheck.get(coCurrentFile);
				}

				// Launch init sequence.
				PlayPauseAction loActionPlay = (PlayPauseAction)Actions.getAction("simulation_play_pause");
				loActionPlay.setInitSequence(loInitSequence);
				loActionPlay.actionPerformed(null);

				// Node error to the user
				if(loInitSequence.hasFailed() == true)
				{
					fatalError(loInitSequence.getErrorMessage());
				}		
				// Actvate the ResourceManager only when is required.
				if(coARManager.isAlive()==false)
				{
					coARManager.start();
				}
				return true;
			}
			catch(Throwable leThrowable)
			{
				System.out.println("Exception "+leThrowable.getMessage());
				leThrowable.printStackTrace();
				return false;
			}
		}
		else
		{
			try
			{
				Error("File doesn't exist : "+pSFile);
			}
			catch(Exception e)
			{
				System.err.println("Communication error and File doesn't exist : "+pSFile);
				System.exit(1);
			}
			return false;
		}
	}

	/**
	 * Change in simulator configuration : time between ticks.
	 * 
	 * @param piTimeBetweenTick 
	 */
	public void setTimeBetweenTick(int piTimeBetweenTick)
	{
		ciTimeBetweenTick = piTimeBetweenTick;
	}

	/**
	 * Return the time between ticks.
	 * 
	 * @return the time between ticks.
	 */
	public int getTimeBetweenTick()
	{
		return ciTimeBetweenTick;
	}


	/**
	 * Reboot the simulator.
	 * 
	 * @return true operation succeeded; false otherwise.
	 */
	public boolean boot()
	{
		if(coCurrentFile != null)
		{
			return loadFile(coCurrentFile.getPath(), false);
		}
		return false;
	}


	/**
	 * Init sequence before the simulation.
	 *
	 */
	private class Init extends InitSequence
	{
		/**
		 * File to init.
		 */
		private final String cSFile;

		/**
		 * Constructor.
		 * @param pSFile file to init.
		 */
		Init(String pSFile)
		{
			this.cSFile = pSFile;
		}

		/**
		 * This method runs the simulator initialization.
		 */
		@Override
		public void run()
		{
			super.run();

			Scheduler loScheduler = Scheduler.getScheduler();
			VirtualMachine loVM = VirtualMachine.getInstance();
			loScheduler.setTickMode(ETickMode.VIRTUAL_TIME);
			loVM.reset();

			if(Entity.getRoot() != null)
			{
				// Reset instructions and codes counters
				Instruction.ciCounterInstruction = 0;
				Code.ciCounterCode = 0;
				Entity.getMapEntities().clear();
				Entity.getRenderableObjects().clear();
				Port.getPorts().clear();
				Device.getDevices().clear();
				Entity.getRoot().getEntityChildren().clear();
				Entity.setRoot(null);
			}

			// Try to load a parser compatible with the file extension
			try
			{
				IParser loParser = PluginsRegistry.getInstance().newInstanceByExtension(IParser.class, FileToolkit.getExtension(cSFile));
				if(loParser != null)
					loParser.parse(cSFile);
				else
					fatalError("No available parser to decode the specified file.");
			} 
			catch (ParseException leParse)
			{
				this.setError(leParse.toString());
				return;
			}
			catch (IOException leIO)
			{
				this.setError(leIO.toString());
				return;
			}
			catch (Exception le)
			{
				this.setError(le.toString());
				return;
			}

			// If the entity tree is correctly built, time to start the life !
			Entity root = Entity.getRoot();

			// Print entities if required
			if (Configuration.getBoolean("/user/scheduler/display_entities"))
			{
				System.out.println("---------------------------------------");
				root.printEntityTree(0);
				System.out.println("---------------------------------------");
				root.printEntityMap();
			}			

			root.start();

			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{

			}
		
		}
	}
}
