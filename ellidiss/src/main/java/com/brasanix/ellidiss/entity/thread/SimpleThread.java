/*
 * A simulated thread that a tick-driven scheduler steps through its life cycle. processProperties
 * must run first: it reads period, deadline, priority, jitter, execution-time and quantum
 * settings, builds the "main" code and loads the dispatch protocol plugin. On each tick, beginTick
 * applies completion and unblock transitions, stateMachine counts the deadline, asks the protocol
 * to dispatch and competes with the process's current thread by priority, and executeInstruction
 * runs the current code and counts the quantum. endTick then applies blocking transitions and
 * reports state changes. Code and port events change the current code and the pending transition,
 * and threads that share an integer priority and a quantum get their fractional priorities
 * rotated.
 */
package com.brasanix.ellidiss.entity.thread;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.code.Code;
import com.brasanix.ellidiss.entity.code.CodeEvent;
import com.brasanix.ellidiss.entity.code.ICode;
import com.brasanix.ellidiss.entity.code.ICodeEventListener;
import com.brasanix.ellidiss.entity.port.dataPort.DataPortEvent;
import com.brasanix.ellidiss.entity.port.dataPort.dataPortIn.DataPortIn;
import com.brasanix.ellidiss.entity.port.eventPort.EventPortEvent;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.EventPortIn;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.ProvideSubProgram;
import com.brasanix.ellidiss.entity.thread.dispatchProtocol.Background;
import com.brasanix.ellidiss.entity.thread.dispatchProtocol.EDispatchTransition;
import com.brasanix.ellidiss.entity.thread.dispatchProtocol.IDispatchProtocol;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vagent.Scheduler;
import com.brasanix.vcore.text.StringUtil;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;
import com.brasanix.vcore.xml.sax.ChainedHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;

import javax.swing.event.EventListenerList;

import org.xml.sax.SAXException;


public class SimpleThread extends Entity implements IInternalData, ICodeEventListener {

	/**
	 * Holds the protocol name only once its plugin has been found; processProperties resets it to
	 * "" first.
	 */
	@ExposedAnnotation
	protected String	cSDispatchProtocol	= "";
	/**
	 * Stays null until processProperties succeeds; start, stop, stateMachine and
	 * increaseRealDuration all dereference it.
	 */
	protected IDispatchProtocol	coDispatchProtocol	= null;
	/**
	 * Codes keyed by name, so a later code with the same name replaces the earlier one;
	 * processCode fills it and onEventPort looks entry points up here.
	 */
	protected final HashMap<String, ICode>	coCodes	= new HashMap<String, ICode>();

	/**
	 * The code that executeInstruction runs; it is set to "main" by processCode, switched by
	 * onEventPort and set back to the "main" child when a code completes.
	 */
	@ExposedAnnotation
	protected ICode	coCurrentCode	= null;
	@ExposedAnnotation
	protected int	ciDispatchOffset	= 0;
	/**
	 * 0 means no jitter this dispatch; while it is nonzero, endTick reports it every tick.
	 */
	protected int ciDispatchJitter	= 0;
	/**
	 * Upper bound parsed from dispatch_jitter; computeDispatchJitter draws from 1 to this value.
	 */
	@ExposedAnnotation
	protected int	ciMaxDispatchJitter	= 0;
	/**
	 * Counts down by one after each endTick report.
	 */
	protected int	ciDispatchJitterCounter = 0;
	/**
	 * -1 means no period property was given.
	 */
	@ExposedAnnotation
	protected int	ciPeriod	= -1;
	/**
	 * Effective priority, which computeState compares; for quantum threads it becomes the integer
	 * key plus index/10.
	 */
	@ExposedAnnotation
	protected double	cdPriority	= -1;
	/**
	 * Priority as parsed; nothing here changes it after processProperties.
	 */
	@ExposedAnnotation
	protected double	cdUserPriority	= -1;
	/**
	 * With -1 the deadline counter, which counts up from 0, never equals it, so no deadline is
	 * flagged.
	 */
	@ExposedAnnotation
	protected int	ciDeadline	= -1;
	/**
	 * The three values stay -1 unless set; processCode uses them to choose which generated "main"
	 * code to create.
	 */
	protected int	ciComputeExecutionTime	= -1;
	protected int	ciComputeExecutionTimeMin	= -1;
	protected int	ciComputeExecutionTimeMax	= -1;
	/**
	 * Ticks since the last completion; every stateMachine call adds one, and a Complete transition
	 * resets it.
	 */
	@ExposedAnnotation
	protected int	ciRealDuration	= 0;
	/**
	 * Integer.MIN_VALUE means no quantum; otherwise its absolute value is the slice length, so the
	 * sign is ignored.
	 */
	@ExposedAnnotation
	protected int	ciQuantum	= Integer.MIN_VALUE;
	/**
	 * Instructions executed in the current slice; it resets to 0 when the slice ends or the job
	 * completes.
	 */
	@ExposedAnnotation
	protected int	ciQuantumDuration	= 0;
	/**
	 * Upper-cased dispatch_order value.
	 */
	@ExposedAnnotation
	protected String cSQuantumDispatchOrder = "FIRST";
	/**
	 * Slices ended since the last completion; if it is still 0 at completion, beginTick rotates
	 * the group once itself.
	 */
	protected int   ciQuantumEndCounter = 0;

	protected final EventListenerList coQuantumEventListeners = new EventListenerList();

	/**
	 * Current state; it starts SUSPENDED, so the first dispatch comes from stateMachine.
	 */
	@ExposedAnnotation
	protected EThreadState	cEState	= EThreadState.THREAD_STATE_SUSPENDED;
	/**
	 * Starts as NONE so the first endTick always sees a change and fires it.
	 */
	protected EThreadState	cEPreviousState	= EThreadState.THREAD_STATE_NONE;
	/**
	 * Pending transition set by code events or by a caller; beginTick and endTick consume it and
	 * reset it to None.
	 */
	protected EDispatchTransition cEDispatchTransition = EDispatchTransition.TRANSITION_None;

	protected com.brasanix.ellidiss.entity.process.Process coProcess;

	/**
	 * Filled from the children only when the dispatch protocol plugin is found.
	 */
	protected final ArrayList<EventPortIn>	coEventPortIns	= new ArrayList<EventPortIn>();
	protected final ArrayList<DataPortIn>	coDataPortIns	= new ArrayList<DataPortIn>();
	/**
	 * Copies of input port values taken at dispatch; cleared when the job completes.
	 */
	protected final HashMap<String, LinkedList<String>> coStoredPortInValues = new HashMap<String, LinkedList<String>>();
	/**
	 * Output values accumulate per port id; nothing in this class clears them.
	 */
	protected final HashMap<String, LinkedList<String>> coStoredPortOutValues = new HashMap<String, LinkedList<String>>();

	/**
	 * Set by createRenderable; snapShot writes no row while it is null.
	 */
	protected 	RenderableThread	coRenderableThread = null;
	
	/**
	 * These flags and the deadline counter are recomputed on every tick and describe only that
	 * tick.
	 */
	protected boolean	cbJustDispatch = false;
	protected boolean	cbJustComplete = false;
	protected boolean	cbJustDeadline = false;
	protected int	ciCounter4Deadline = 0;

	public SimpleThread(IPluginDescriptor poDescriptor) {
		super(poDescriptor);
	}


	public int getPeriod() {
		return ciPeriod;
	}

	public void setPeriod(int piPeriod) {
		ciPeriod = piPeriod;
	}

	public int getDeadline() {
		return ciDeadline;
	}

	public void setDeadline(int piDeadline) {
		ciDeadline = piDeadline;
	}

	public double getPriority() {
		return cdPriority;
	}

	public double getUserPriority() {
		return cdUserPriority;
	}
	public void setPriority(double pdPriority) {
		cdPriority = pdPriority;
	}

	public int getQuantum() {
		return ciQuantum;
	}

	public void setQuantum(int piQuantum) {
		ciQuantum = piQuantum;
	}

	public int getComputeExecutionTime() {
		return ciComputeExecutionTime;
	}

	public int getComputeExecutionTimeMin() {
		return ciComputeExecutionTimeMin;
	}

	public int getComputeExecutionTimeMax() {
		return ciComputeExecutionTimeMax;
	}
	
	public void computeExecutionTime() {
		if (coCurrentCode != null)		
			coCurrentCode.computeExecutionTime();
	}	 


	public ICode getCurrentCode() {
		return coCurrentCode;
	}

	public HashMap<String, ICode> getCodes() {
		return coCodes;
	}

	public EThreadState getState() {
		return cEState;
	}

	public EThreadState getPreviousState() {
		return cEPreviousState;
	}

	public void setPreviousState(EThreadState pEState) {
		cEPreviousState = pEState;
	}

	public void setState(EThreadState pEState) {
		cEState = pEState;
	}

	public int getRealDuration() {
		return ciRealDuration;
	}

	public int getQuantumDuration() {
		return ciQuantumDuration;
	}
	
	public String getQuantumDispatchOrder() {
		return cSQuantumDispatchOrder;
	}
	
	public void setQuantumDuration(int piQuantumDuration) {
		ciQuantumDuration = piQuantumDuration;
	}

	
	public com.brasanix.ellidiss.entity.process.Process getProcess() {
		return coProcess;
	}
	public void setProcess(com.brasanix.ellidiss.entity.process.Process poProcess) {
		coProcess = poProcess;
	}
	
	

	public int getDispatchOffset() {
		return ciDispatchOffset;
	}
	
	/**
	 * Draws a new jitter, for example from a maximum of 3: nextInt(3) yields 0 to 2, plus 1 gives
	 * 1 to 3, which also seeds the countdown. With a maximum of 0 the jitter becomes 0 and the
	 * counter is left unchanged.
	 */
	public void computeDispatchJitter() {
		ciDispatchJitter=0;
		if (ciMaxDispatchJitter != 0) {
			Random r = new Random(); 
			int min = 1; 		 
			ciDispatchJitter = min + r.nextInt(ciMaxDispatchJitter-min+1);
			ciDispatchJitterCounter = ciDispatchJitter;
		}
		
	}	 

	public void setDispatchJitter(int piDispatchJitter) {
		ciDispatchJitter = piDispatchJitter;
	}
	
	public int getDispatchJitter() {
		return ciDispatchJitter;
	}
	
	public int getDispatchJitterMax() {
		return ciMaxDispatchJitter;
	}


	public IDispatchProtocol getDispatchProtocol() {
		return coDispatchProtocol;
	}

	public boolean hasEventPort() {
		if (coEventPortIns.size() != 0) {
			return true;
		}
		return false;
	}

	public boolean isJustDispatch() {
		return cbJustDispatch;
	}
	
	/**
	 * A "JUST_DISPATCH" message fires only when the flag is set to true, not when it is cleared.
	 */
	public void setJustDispatch(boolean pbJustDispatch) {
		cbJustDispatch = pbJustDispatch;
		if (pbJustDispatch == true) {
			fireMessage("JUST_DISPATCH");
		}
	}
	
	public void setCounter4Deadline(int piCounter4Deadline) {
		ciCounter4Deadline = piCounter4Deadline;
	}
	

	public boolean isJustComplete() {
		return cbJustComplete;
	}
	

	public boolean isJustDeadline() {
		return cbJustDeadline;
	}
	
	

	/**
	 * Starts the children before the protocol and marks the thread active last; stop runs the same
	 * steps in reverse order.
	 */
	@Override
	public void start() {
		for (IEntity loEntity : coChildren) {
			loEntity.start();
		}

		coDispatchProtocol.start();
		
		cbActive = true;
	}
	
	@Override
	public void stop() {
		coDispatchProtocol.stop();
				
		cbActive = false;
		
		for (IEntity loEntity : coChildren) {
			loEntity.stop();
		}
	}
	

    /**
     * Empty hook that stateMachine calls last on every tick.
     */
    public void EndExecUnit () {
    }

	/**
	 * Example with quantum 3: the third instruction makes the duration 3, so the event fires while
	 * it still carries 3, then priorities rotate, the slice counter rises and the duration returns
	 * to 0.
	 */
	public void executeInstruction() {
		coCurrentCode.executeInstruction();
		
		if (ciQuantum != Integer.MIN_VALUE) {

			ciQuantumDuration ++;

			if (ciQuantumDuration >= Math.abs(ciQuantum)) {
				fireQuantumDurationEvent();
				computeQuantumPriority();
				ciQuantumEndCounter++;
				ciQuantumDuration = 0;
			}
		}
	}
	
	/**
	 * The double is truncated after adding, and the protocol checks for errors after each
	 * increase.
	 */
	protected void increaseRealDuration(double pdDelta) {
		ciRealDuration = (int) (ciRealDuration + pdDelta);
		coDispatchProtocol.processErrors();
	}


	public void addQuantumListener(IQuantumListener poListener) {
		coQuantumEventListeners.add(IQuantumListener.class, poListener);
	}
	
	public void removeQuantumStateListener(IQuantumListener poListener) {
		coQuantumEventListeners.remove(IQuantumListener.class, poListener);
	}
	
	/**
	 * EventListenerList stores class and listener in pairs, so the list is walked backward in
	 * steps of two; one event is built lazily and shared by all quantum listeners.
	 */
	public void fireQuantumDurationEvent() {
		Object[] laoListeners = coQuantumEventListeners.getListenerList();

		QuantumEvent	loEvent	= null;
		for (int i = laoListeners.length - 2; i >= 0; i -= 2) {
			if (laoListeners[i] == IQuantumListener.class) {
				if (loEvent == null) {
					loEvent = new QuantumEvent(this,
						   Scheduler.getScheduler().getCurrentTick(),
						   this.ciQuantum,
						   this.ciQuantumDuration);
				}
				((IQuantumListener) laoListeners[i + 1]).onQuantumDurationEvent(loEvent);
			}
		}
	}

    

	/**
	 * First initializes every Code child and registers the one named "main"; then it may replace
	 * main with a generated code.
	 */
	public void processCode() throws SAXException {
		for (int i = 0; i < getEntityChildren().size(); i++) {
			if (getEntityChildren().get(i) instanceof Code) {
				Code loCode = (Code)getEntityChildren().get(i);
				loCode.initCode();
				
				if ("main".equals(loCode.getName())) {
					coCurrentCode = loCode;
					coCurrentCode.addCodeEventListener(this);
				}
				coCodes.put(loCode.getName(), loCode);
			}
		}

		// compute_execution_time takes precedence; the min/max code needs both bounds set; the
		// infinite code is used only when the thread has no Code children at all.
		Code loCode = null;	    
	    if (ciComputeExecutionTime != -1) {
        	loCode = (Code) PluginsRegistry.getInstance().newInstance(IEntity.class, "CODE COMPUTE EXECUTION TIME");
        	if (loCode == null) {
        		throw new SAXException("Unknowned type or no plugin found for Code 'CODE COMPUTE EXECUTION TIME'");
        	}
	    } else if (	((ciComputeExecutionTimeMin != -1) && (ciComputeExecutionTimeMax != -1))) {
        	loCode = (Code) PluginsRegistry.getInstance().newInstance(IEntity.class, "CODE COMPUTE EXECUTION TIME MIN MAX");
        	if (loCode == null) {
        		throw new SAXException("Unknowned type or no plugin found for Code 'CODE COMPUTE EXECUTION TIME MIN MAX'");
        	}
	    } else if	(coCodes.isEmpty()) {
        	loCode = (Code) PluginsRegistry.getInstance().newInstance(IEntity.class, "CODE COMPUTE EXECUTION TIME INFINI");
        	if (loCode == null) {
        		throw new SAXException("Unknowned type or no plugin found for Code 'CODE COMPUTE EXECUTION TIME INFINI'");
        	}
	    }
	    // A generated code is added as a child and overwrites any "main" entry in coCodes, so it
	    // becomes the current code even if a child named main existed.
	    if (loCode != null) {
	        loCode.setName("main");
	        addEntity(loCode);
	        loCode.initCode();
			coCurrentCode = loCode;
			coCurrentCode.addCodeEventListener(this);
			coCodes.put(loCode.getName(), loCode);
	    }
	    
	}
	
	

	@Override
	public void processProperties() throws NumberFormatException, SAXException {
		// Children are processed first, so ports and codes are configured before processCode and
		// port collection read them.
		for (IEntity loEntity : coChildren) {
			loEntity.processProperties();
		}
		
		String	protocol	= "";
		String  lSValue   = "";
		
		cSDispatchProtocol = "";
		HashMap<String, ArrayList<String>> loProperties = this.getProperties();
		Iterator<Map.Entry<String, ArrayList<String>>> it = loProperties.entrySet().iterator();
    	while (it.hasNext()) {
    		Map.Entry<String, ArrayList<String>> e = it.next();
    		ArrayList<String> loValues = e.getValue();

    		// Only the last value of each property counts, and it is upper-cased, so the protocol
    		// name and dispatch_order reach their users in capitals; key matching ignores case.
    		lSValue	 = loValues.get(loValues.size() - 1).toUpperCase();
    				
			if ("dispatch_protocol".equals(e.getKey().toLowerCase())) {
				protocol = lSValue;
			}
			if ("period".equals(e.getKey().toLowerCase())) {
				try {
					ciPeriod = Integer.parseInt(lSValue);
				} catch (NumberFormatException ex) {
					throw ex;
				}
			}			
			if ("deadline".equals(e.getKey().toLowerCase())) {
				try {
					ciDeadline = Integer.parseInt(lSValue);
				} catch (NumberFormatException ex) {
					throw ex;
				}
			}	
			if ("priority".equals(e.getKey().toLowerCase())) {
				try {
					cdUserPriority = Double.parseDouble(lSValue);
					cdPriority = cdUserPriority;
				} catch (NumberFormatException ex) {
					throw ex;
				}
			}			
			if ("dispatch_offset".equals(e.getKey().toLowerCase())) {
				try {
					ciDispatchOffset = Integer.parseInt(lSValue);
				} catch (NumberFormatException ex) {
					throw ex;
				}
			}
			if ("dispatch_jitter".equals(e.getKey().toLowerCase())) {
				try {
					ciMaxDispatchJitter = Integer.parseInt(lSValue);
				} catch (NumberFormatException ex) {
					throw ex;
				}
			}
			if ("compute_execution_time".equals(e.getKey().toLowerCase())) {
				try {
					ciComputeExecutionTime = Integer.parseInt(lSValue);
				} catch (NumberFormatException ex) {
					throw ex;
				}
			}
			if ("compute_execution_time_min".equals(e.getKey().toLowerCase())) {
				try {
					ciComputeExecutionTimeMin = Integer.parseInt(lSValue);
				} catch (NumberFormatException ex) {
					throw ex;
				}
			}
			if ("compute_execution_time_max".equals(e.getKey().toLowerCase())) {
				try {
					ciComputeExecutionTimeMax = Integer.parseInt(lSValue);
				} catch (NumberFormatException ex) {
					throw ex;
				}
			}			
			if ("quantum".equals(e.getKey().toLowerCase())) {
				try {
					ciQuantum = Integer.parseInt(lSValue);
				} catch (NumberFormatException ex) {
					throw ex;
				}
			}			
			if ("dispatch_order".equals(e.getKey().toLowerCase())) {
				try {
					cSQuantumDispatchOrder = lSValue;

				} catch (NumberFormatException ex) {
					throw ex;
				}
			}			
				
		}

		// Codes are built before the protocol check, so a missing protocol still throws after the
		// codes exist.
		processCode();

		if ("".equals(protocol)) {
			throw new SAXException("No dispatch protocol defined for '" + getId() + "'");
		}
		
		// The plugin receives this thread before the parent process and the input ports are
		// recorded.
		coDispatchProtocol = PluginsRegistry.getInstance().newInstance(IDispatchProtocol.class, protocol);
		if (coDispatchProtocol != null) {
			cSDispatchProtocol = protocol;
			
			coDispatchProtocol.setThread(this);
			
			if (getParent() instanceof com.brasanix.ellidiss.entity.process.Process) {
				setProcess((com.brasanix.ellidiss.entity.process.Process) getParent());
			}
			
			for (IEntity loEntity : coChildren) {
				if (loEntity instanceof EventPortIn) {
					coEventPortIns.add((EventPortIn) loEntity);
				}
				if (loEntity instanceof DataPortIn) {
					coDataPortIns.add((DataPortIn) loEntity);
				}
			}
		} else {
			throw new SAXException("Unknowned type or no plugin found for dispatch protocol '" + protocol + "' for '" + getId() + "'");
		}
	}

	

	@Override
	public void snapShot(StringBuffer lSSnapShot) {
		
		if (lSSnapShot != null) {
			for (IEntity loEntity : coChildren) {
				loEntity.snapShot(lSSnapShot);
			}
	
			// A name longer than 15 characters is cut to 15 and then passed to rightPadding with
			// width 15, so the chronogram rows start in the same column.
			if (coRenderableThread != null) {
				String shortName = getName();
				int maxSize = 15;
				if (shortName.length() > maxSize) {
					shortName = getName().substring(0, maxSize);
				}
				lSSnapShot.append(StringUtil.rightPadding(shortName, ' ', maxSize)).append(": ").append(coRenderableThread.getChronogramText()).append("\n");
			}
		}
	}
	

	public void setDispatchTransition(EDispatchTransition pEDispatchTransition) {
		this.cEDispatchTransition=pEDispatchTransition;
	}

	public EDispatchTransition getDispatchTransition() {
		return cEDispatchTransition;
	}
	
	/**
	 * Only provided subprograms act here; an entry point missing from coCodes is ignored. Both
	 * this thread and the calling thread, which is the parent of the event source or else of the
	 * subprogram's source, listen to the code, so the caller also receives its Complete event.
	 */
	@Override
	public void onEventPort(EventPortEvent poEvent) {
		if (poEvent.getSource() instanceof ProvideSubProgram) {
			ProvideSubProgram loSubProgram = (ProvideSubProgram) poEvent.getSource();
			String lSCodeEntryPoint = loSubProgram.getCodeEntryPoint();	
			ICode loCode = coCodes.get(lSCodeEntryPoint); 
			if (loCode != null) {
				coCurrentCode = loCode;
				coCurrentCode.addCodeEventListener(this);
				if (poEvent.coSource != null) {
					if (poEvent.coSource.getParent() instanceof SimpleThread) {
						SimpleThread loCallThread = (SimpleThread)poEvent.coSource.getParent();
						coCurrentCode.addCodeEventListener((ICodeEventListener)loCallThread);
					}
				} else if (loSubProgram.getSource() != null) {
					if (loSubProgram.getSource().getParent() instanceof SimpleThread) {
						SimpleThread loCallThread = (SimpleThread)loSubProgram.getSource().getParent();
						coCurrentCode.addCodeEventListener((ICodeEventListener)loCallThread);
					}
				}
			}

		}
	
	}

	@Override
	public void onDataPort(DataPortEvent poEvent) {
		
	}

	/**
	 * The pending transition is copied only from the current code's events, compared by id, but a
	 * Complete from any code unblocks a thread that is waiting for a subprogram return.
	 */
	@Override
	public void onCodeEvent(CodeEvent poEvent) {
		Entity loCodeFromEvent = (Entity) poEvent.getSource();

		if (loCodeFromEvent.getId().equals(((Entity) coCurrentCode).getId()))
			this.cEDispatchTransition = poEvent.cEDispatchTransition;

		
		if (poEvent.cEDispatchTransition == EDispatchTransition.TRANSITION_Complete) {
			if (cEState == EThreadState.THREAD_STATE_AWAITING_RETURN) {
				cEDispatchTransition = EDispatchTransition.TRANSITION_Unblock_due_to_return_from_subprogram;
			}
		}
		// After a subprogram completes, the current code returns to the child named "main"; if
		// there is none, the current code stays as it is.
		if (poEvent.cEDispatchTransition == EDispatchTransition.TRANSITION_Complete) {
			if (!"main".equals(coCurrentCode.getName())) {
				for (IEntity loEntity : this.getEntityChildren()) {
					if (loEntity instanceof ICode) {
						if ("main".equals(loEntity.getName())) {
							coCurrentCode = (ICode) loEntity;
							break;
						}
					}
				}
			}
		}
		

	}

	
	
	/**
	 * Event ports are stored only when they have buffered parameters, as copies of their values;
	 * data ports are stored only with a non-empty parameter, as a one-element list.
	 */
	public void storePortInValues() {

		coStoredPortInValues.clear();

		for (EventPortIn loEventPortIn : coEventPortIns) {
			if (loEventPortIn.getBufferedParameters().size() != 0) {
				coStoredPortInValues.put(loEventPortIn.getId(), new LinkedList<String>(loEventPortIn.getValues()));
			}
		}

		for (DataPortIn loDataPortIn : coDataPortIns) {
			if (!"".equals(loDataPortIn.getParameter())) {
				LinkedList<String> loStoreList = new LinkedList<String>();
				loStoreList.add(loDataPortIn.getParameter());
				coStoredPortInValues.put(loDataPortIn.getId(), loStoreList); 
			}
		}
	}

	public HashMap<String, LinkedList<String>> getStoredPortInValues() {
		return coStoredPortInValues;
	}

	/**
	 * Returns the stored list itself, or a new empty list that is not added to the map.
	 */
	public LinkedList<String> getStoredPortInValue(String pSDataPortId) {
		if (coStoredPortInValues.containsKey(pSDataPortId)) {
			return coStoredPortInValues.get(pSDataPortId);
		} else {
			return new LinkedList<String>();
		}
	}


	/**
	 * Appends to the port's list and creates and registers the list on first use.
	 */
	public void storedPortOutValue(String pSId, String pSValue) {
		LinkedList<String> loValues = new LinkedList<String>();
		if (coStoredPortOutValues.containsKey(pSId)) {
			loValues = coStoredPortOutValues.get(pSId);
		} else {
			coStoredPortOutValues.put(pSId, loValues);
		}
		loValues.add(pSValue);
	}

	public HashMap<String, LinkedList<String>> getStoredPortOutValues() {
		return coStoredPortOutValues;
	}

	public LinkedList<String> getStoredPortOutValue(String pSPortId) {
		if (coStoredPortOutValues.containsKey(pSPortId)) {
			return coStoredPortOutValues.get(pSPortId);
		} else {
			return new LinkedList<String>();
		}
	}


	
	/**
	 * Completion and unblock transitions take effect at the start of the next tick, after the
	 * children's beginTick and after the errors are cleared.
	 */
	@Override
	public void beginTick() {
		
		
		for (IEntity loEntity : coChildren) {
			loEntity.beginTick();
		}
	
		coErrors.clear();
		cbJustComplete = false;
		
		switch (cEDispatchTransition) {
		
			
		case TRANSITION_Complete:
			cbJustComplete = true;
			cEState = EThreadState.THREAD_STATE_SUSPENDED;
			ciRealDuration = 0;
			ciQuantumDuration = 0;
			// Background threads and threads without a quantum skip the priority rotation; this
			// block calls getProcess, so the thread must belong to a process.
			if ((!(this.getDispatchProtocol() instanceof Background)) && (ciQuantum != Integer.MIN_VALUE)){
			    
				if (ciQuantumEndCounter == 0)
					computeQuantumPriority();

				// The group key is the integer part as a double string, so priority 2.1 gives the
				// key "2.0".
				String lSKey = String.valueOf((double)(int) getPriority());
				if (!"RANDOM".equals(getProcess().getQuantumDispatchOrder().get(lSKey))) {
							if (getProcess().getQuantumDispatchOrder().containsKey(lSKey)) {
								@SuppressWarnings("unchecked")
								ArrayList<SimpleThread> loThreads = getProcess().getThreadsWithQuantum().get(lSKey);
								boolean lbQuantumAllComplete = true;
								for (SimpleThread loThread : loThreads) {
									if (loThread.getState() != EThreadState.THREAD_STATE_SUSPENDED) {
										lbQuantumAllComplete = false;
										break;
									}
								}
								// Once every thread in the group is suspended, the initial order
								// and priorities are restored; for example three threads get 2.0,
								// 2.1 and 2.2.
								if (lbQuantumAllComplete) {
									loThreads.clear();
									for (SimpleThread loThread : getProcess().getInitOrderThreadsWithQuantum().get(lSKey)) {
										loThreads.add(loThread);
									}
									int size = loThreads.size();
									for (int i = 0; i < size; i++) {
										SimpleThread loThread = loThreads.get(i);
										loThread.setPriority(Double.parseDouble(lSKey) + ((double)i / 10));
									}
								}
							}
				} 
				
				ciQuantumEndCounter = 0;
			}
			
			coStoredPortInValues.clear();
			cEDispatchTransition = EDispatchTransition.TRANSITION_None;
			break;


		case TRANSITION_Unblock_due_to_release_Resource:
			cEState = EThreadState.THREAD_STATE_READY;
			cEDispatchTransition = EDispatchTransition.TRANSITION_None;
			break;
			
		case TRANSITION_Unblock_due_to_return_from_subprogram:
			cEState = EThreadState.THREAD_STATE_READY;
			cEDispatchTransition = EDispatchTransition.TRANSITION_None;
			break;
		
		default:
			break;
		}
		
	}

	/**
	 * Blocking transitions apply only at the end of the tick, so the state stays the same for the
	 * whole tick.
	 */
	@Override
	public void endTick() {
		switch (cEDispatchTransition) {	
			case TRANSITION_Block_due_to_get_Resource:
				cEState = EThreadState.THREAD_STATE_AWAITING_RESOURCE;
				cEDispatchTransition = EDispatchTransition.TRANSITION_None;
				break;
			case TRANSITION_Block_due_to_call_subprogram:
				cEState = EThreadState.THREAD_STATE_AWAITING_RETURN;
				cEDispatchTransition = EDispatchTransition.TRANSITION_None;
				break;
			default:
				break;
		}
		
		// previous is updated only after firing, so listeners calling getOldState during the
		// change see the old state, and afterward both states are equal.
		if (cEState != cEPreviousState) {
			fireChangeState();
			cEPreviousState = cEState;
		}	
		
		// Example with jitter 2: the reports carry counter values 2, then 1, decreasing by one per
		// tick.
		if (getDispatchJitter() != 0) {
			this.fireChangeState("DISPATCH_JITTER-"+String.valueOf(getDispatchJitter()), String.valueOf(ciDispatchJitterCounter), null);
			ciDispatchJitterCounter--;
		}
		

		for (IEntity loEntity : coChildren) {
			loEntity.endTick();
		}

	}

	public void stateMachine() {
		

		
		// Example with deadline 5: dispatch resets the counter to 0 after its increment, so the
		// fifth tick after that reaches 5, sets the flag and restarts the count.
		cbJustDeadline = false;
		ciCounter4Deadline++;
		if (ciCounter4Deadline == ciDeadline) {
			cbJustDeadline = true;
			ciCounter4Deadline = 0;
		}

		
		cbJustDispatch = false;
		// Blocked threads and threads with behaviour disabled only accumulate real duration; only
		// suspended, ready or running threads reach dispatch or priority competition.
		if (isBehaviourEnable() == true) {
			if (getState() == EThreadState.THREAD_STATE_AWAITING_RESOURCE) {
				
				increaseRealDuration(1);
			}
			else if (getState() == EThreadState.THREAD_STATE_AWAITING_RETURN) {
				
				increaseRealDuration(1);
			}
			else {
				// On dispatch the execution time is recomputed and the input ports are copied
				// before this same tick competes for the processor.
				if ((getState() == EThreadState.THREAD_STATE_SUSPENDED) && (coDispatchProtocol.dispatch()))  {
					
					setJustDispatch(true);
					ciCounter4Deadline = 0;
					
					setState(EThreadState.THREAD_STATE_RUNNING);
					computeExecutionTime();
					storePortInValues(); 
			
				}

				if ((getState() == EThreadState.THREAD_STATE_RUNNING) || (getState() == EThreadState.THREAD_STATE_READY)) {
					computeState();	
					
					increaseRealDuration(1);
				}
			}
		}
		else {
			
			increaseRealDuration(1);
		}
		EndExecUnit();
	}
	
    /**
     * Compares this thread with the process's current holder, where a higher number wins. The
     * preempted holder becomes READY unless it is waiting for a subprogram return. On equal
     * priority this thread becomes READY and the holder keeps running; with no holder, or when
     * this thread already holds it, it takes or keeps it.
     */
    public void computeState () {
    	SimpleThread loThreadToBeExecuted = getProcess().getThreadToBeExecuted();	    	
    	if ((loThreadToBeExecuted != null) && (loThreadToBeExecuted != this)) {	   		
    		if (loThreadToBeExecuted.getPriority() > getPriority()) {
    			if (loThreadToBeExecuted.getState() != EThreadState.THREAD_STATE_AWAITING_RETURN) {
					loThreadToBeExecuted.setState(EThreadState.THREAD_STATE_READY);
    			}
    			getProcess().setThreadToBeExecuted(this);
    			setState(EThreadState.THREAD_STATE_RUNNING);
    		} 
    		else {
    			setState(EThreadState.THREAD_STATE_READY);
    		}
    	} 
    	else {
    		getProcess().setThreadToBeExecuted(this);
    		setState(EThreadState.THREAD_STATE_RUNNING);
    	}
	}


    /**
     * Acts on the process's shared list for this thread's integer key and rewrites the priorities
     * of every thread in it. Example with [A, B, C] at 2.0, 2.1, 2.2 and this thread B: the
     * difference 0.1 times 10 rounds to 1, so one left rotation gives [B, C, A] and index-based
     * priorities are reassigned.
     */
    public void computeQuantumPriority () {
    	
    	String lSKey = String.valueOf((double)(int) getPriority());
		if (getProcess().getQuantumDispatchOrder().containsKey(lSKey)) {
			
			@SuppressWarnings("unchecked")
			ArrayList<SimpleThread> loThreads = getProcess().getThreadsWithQuantum().get(lSKey);
			
			double ldDiff = getPriority() - Double.parseDouble(lSKey);
			if (ldDiff != 0) {
				ldDiff = 10 * ldDiff;
				// Math.round absorbs floating error, since 2.1 minus 2.0 is not exactly 0.1.
				Collections.rotate(loThreads, -1 * (int) Math.round(ldDiff));
				int size = loThreads.size();
				for (int i = 0; i < size; i++) {
					SimpleThread loThread = loThreads.get(i);
					loThread.setPriority(Double.parseDouble(lSKey) + ((double)i / 10));
				}
			}

			// The do-while rotates at least once and stops at the first thread that is not
			// suspended; if all are suspended it stops after size rotations, back at the starting
			// order.
			if (!"RANDOM".equals(getProcess().getQuantumDispatchOrder().get(lSKey))) {
				int liCounter = 0;
				do {
					Collections.rotate(loThreads, -1);
					liCounter++;
				} while ((loThreads.get(0).getState() == EThreadState.THREAD_STATE_SUSPENDED) && (liCounter<loThreads.size()));
			}
			else {
				Collections.shuffle(loThreads);
			}	

			// Index i gets key + i/10, so list order alone decides the fractional priorities.
			int size = loThreads.size();
			for (int i = 0; i < size; i++) {
				SimpleThread loThread = loThreads.get(i);
				loThread.setPriority(Double.parseDouble(lSKey) + ((double)i / 10));
			}
		}
 
		
    }



	/**
	 * "CET" finds the coCurrentCode field among the exposed fields and returns its code's WCET as
	 * a string; if that code is not a Code, or access fails, the superclass value is used.
	 */
	@Override
	public String getExposedFieldValue(String pSExposedField) {
		String lSValue = "";
		try {
			if ("CET".equals(pSExposedField)) {
				   Iterator iterator = getExposedFields().iterator();
		           Field loField;
		           while (iterator.hasNext()) {
		        	   loField = (Field)iterator.next();
		        	   if ("coCurrentCode".equals(loField.getName()) && (loField.get(this) instanceof Code)) {
		    				Code loCode = (Code)loField.get(this);
		    				lSValue +=  loCode.getWCET();
		    				return lSValue;
		    			}				   
		           }
			}
		} catch (IllegalAccessException e) {
		}
		return super.getExposedFieldValue(pSExposedField);
	}  	

	@Override
	public String getFieldName(Field poField) {
		 // Displays coCurrentCode as "CET", matching the name that getExposedFieldValue handles.
		 if ("coCurrentCode".equals(poField.getName())) {
			 return"CET";
		 }
		 else {
			 return super.getFieldName(poField);
		 }
	}  




	@Override
	public String getOldState() {
		return cEPreviousState.toString();
	}
	
	@Override
	public String getNewState() {
		return cEState.toString();
	}


	@Override
	public SimpleThread clone() {
		return null;
	}
	
	
	/**
	 * Keeps the renderable so snapShot can read its chronogram text.
	 */
	@Override
	public IRenderableObject createRenderable() {
		coRenderableThread = new RenderableThread(this);
		return coRenderableThread;
	}


	@Override
	public ChainedHandler	fromXML() {
		return new EntityHandler();
	}

}
