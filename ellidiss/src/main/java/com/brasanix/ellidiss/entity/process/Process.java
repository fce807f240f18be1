package com.brasanix.ellidiss.entity.process;

import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.communication.Communication;
import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.process.schedulingProtocol.ISchedulingProtocol;
import com.brasanix.ellidiss.entity.thread.ExposedAnnotation;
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
 * A process entity whose children are its threads. It executes at most one instruction per tick,
 * for the thread selected between beginTick and endTick, and groups quantum threads by priority.
 */
public class Process extends Entity implements IInternalData {

	/**
	 * Current thread to be executed.
	 */
	protected SimpleThread coThreadToBeExecuted;

	protected SimpleThread coThreadWithQuantum;
	protected ISchedulingProtocol coSchedulingProtocol;

	/**
	 * A thread sort utility
	 */
	private class ThreadSortByPriority implements Comparator<SimpleThread> {
		/**
		 * Sorts by ascending priority using the sign of the difference. Casting the double
		 * difference to int would turn the 0.1 steps added by processThreadQuantum into ties.
		 */
		public int compare(SimpleThread poThread1, SimpleThread poThread2) {
			double ldDiff = poThread1.getPriority() - poThread2.getPriority();

			if(ldDiff < 0) {
				return -1;
			}
			if(ldDiff > 0) {
				return 1;
			}
			return 0;
		}
	}

	@ExposedAnnotation
	protected String cSSchedulingProtocol = "";
	@ExposedAnnotation
	protected String cSProcessorName = "";
	/**
	 * List of the threads currently in the Process with quantum attribute, grouped by priority
	 */
	protected HashMap<String, ArrayList<SimpleThread>> coThreadsWithQuantum = new HashMap<String, ArrayList<SimpleThread>>();
	/**
	 * List of the threads currently in the Process with quantum attribute, in initialisation order
	 * and grouped by priority
	 */
	protected HashMap<String, ArrayList<SimpleThread>> coInitOrderThreadsWithQuantum = new HashMap<String, ArrayList<SimpleThread>>();
	/**
	 * Queue behaviour for each priority thread list (FIFO, LIFO or FRONT random)
	 */
	protected HashMap<String, String> coQuantumDispatchOrder = new HashMap<String, String>();

	public Process(IPluginDescriptor poDescriptor) {
		super(poDescriptor);
	}

	/**
	 * Get the scheduling protocol from the system.
	 */
	public String getSchedulingProtocol() {
		return cSSchedulingProtocol;
	}

	/**
	 * Get the list of the threads with quantum attribute, grouped by priority from the system.
	 */
	public HashMap<String, ArrayList<SimpleThread>> getThreadsWithQuantum() {
		return coThreadsWithQuantum;
	}

	/**
	 * Get the list of the threads with quantum attribute, in initialisation order and grouped by priority.
	 */
	public HashMap<String, ArrayList<SimpleThread>> getInitOrderThreadsWithQuantum() {
		return coInitOrderThreadsWithQuantum;
	}

	/**
	 * Get the queue behaviour for each group of threads with quantum
	 */
	public HashMap<String, String> getQuantumDispatchOrder() {
		return coQuantumDispatchOrder;
	}



	/**
	 * Cloning is not supported; always returns null.
	 */
	public Process clone() {
		return null;
	}

	/**
	 * Renderable Process getter
	 */
	@Override
	public IRenderableObject createRenderable() {
		return new RenderableProcess(this);
	}

	/**
	 * Process loading children on start up
	 */
	public void start(){
		//
		if(coSchedulingProtocol != null)  {
			// processThreadQuantum runs after the protocol's start, so the protocol starts before
			// the quantum groups and the adjusted priorities are built.
			coSchedulingProtocol.start();
			cbActive = true;
		}
		// Children loading
		for (IEntity loEntity : coChildren) {
			// Children start after the protocol. cbActive becomes true only when a scheduling
			// protocol was configured.
			loEntity.start();
		}
		// Thread scheduler Processing
		processThreadQuantum();
	}

	/**
	 * Process unloading children when stopping...
	 */
	public void stop(){
		//
		if(coSchedulingProtocol != null)  {
			coSchedulingProtocol.stop();
			cbActive = false;
		}
		// Children unloading
		for(IEntity loEntity : coChildren) {
			loEntity.stop();
		}
	}

	/**
	 * Current thread setter.
	 *
	 * @param poThreadToBeExecuted Currently executed Thread.
	 */
	public void setThreadToBeExecuted(SimpleThread poThreadToBeExecuted) {
		coThreadToBeExecuted = poThreadToBeExecuted;
	}

	/**
	 * Current thread getter.
	 *
	 * @return Current thread.
	 */
	public SimpleThread getThreadToBeExecuted() {
		return coThreadToBeExecuted;
	}

	public void setThreadWithQuantum(SimpleThread poThreadWithQuantum) {
		coThreadWithQuantum = poThreadWithQuantum;
	}

	public SimpleThread getThreadWithQuantum() {
		return coThreadWithQuantum;
	}

	/**
	 * Beginning of tick.
	 *
	 * @see Entity.beginTick.
	 */
	public void beginTick() {
		// A disabled process skips everything, including listener notification and its children's
		// beginTick.
		if(isBehaviourEnable() == false) {
			return;
		}

		// Calls IProcessListener implementers.
		fireBeginTick();

		// Depth first
		for (IEntity loEntity : coChildren) {
			// The current thread is cleared after the children's beginTick. A thread chosen during
			// a child's beginTick is discarded, so selection must happen between this method and
			// endTick.
			loEntity.beginTick();
		}
		// Current thread to be executed reset
		setThreadToBeExecuted(null);
	}

	/**
	 * End of tick.
	 *
	 * @see Entity.endTick.
	 */
	public void endTick() {
		if(isBehaviourEnable() == false) {
			return;
		}

		// Instruction execution
		if(coThreadToBeExecuted != null) {
			// The single instruction of the tick runs before the children's endTick and before the
			// end listeners are told.
			coThreadToBeExecuted.executeInstruction();
		}
		// Depth first
		for (IEntity loEntity : coChildren) {
			loEntity.endTick();
		}
		// Calls IProcessListener implementers.
		fireEndTick();

		// ########################
		// TODO: To clean!!
		if(getParent().getEntityChildren().size() == 1) {
			try {
				Communication.getInstance().writeMessage("MARZHIN tick : " + Scheduler.getScheduler().getCurrentTick());
			}
			catch (IOException e) {}
		}
		// ########################
	}

	/**
	 * A simple add IProcessListener listener method.
	 *
	 * @param poListener IProcessListener listener to be added.
	 */
	public void addCPUListener(IProcessListener poListener) {
		// Listeners are stored under IProcessListener.class, which is the key the fire methods
		// filter on.
		coListeners.add(IProcessListener.class, poListener);
	}

	/**
	 * A simple remove IProcessListener listener method.
	 *
	 * @param poListener IProcessListener listener to be removed.
	 */
	public void removeCPUListener(IProcessListener poListener) {
		coListeners.remove(IProcessListener.class, poListener);
	}

	/**
	 * Notifies the IProcessListener listeners of the beginning of a tick.
	 */
	protected void fireBeginTick() {
		Object[] laoListeners = coListeners.getListenerList();
		ProcessEvent loEvent = null;

		// Process the listeners last to first, notifying
		// those that are interested in this event.
		for(int i = laoListeners.length - 2; i >= 0; i -= 2) {
			if(laoListeners[i] == IProcessListener.class) {
				if(loEvent == null) {
					loEvent = new ProcessEvent(this, Scheduler.getScheduler().getCurrentTick());
				}
				((IProcessListener)laoListeners[i + 1]).onBeginTick(loEvent);
			}
		}
	}

	/**
	 * Notifies the IProcessListener listeners of the end of a tick.
	 */
	protected void fireEndTick() {
		Object[] laoListeners = coListeners.getListenerList();
		ProcessEvent loEvent = null;

		// Process the listeners last to first, notifying
		// those that are interested in this event.
		for(int i = laoListeners.length - 2; i >= 0; i -= 2) {
			if(laoListeners[i] == IProcessListener.class) {
				if(loEvent == null) {
					loEvent = new ProcessEvent(this, Scheduler.getScheduler().getCurrentTick());
				}
				((IProcessListener)laoListeners[i + 1]).onEndTick(loEvent);
			}
		}
	}

	/**
	 * Properties processing.
	 *
	 * @exception NumberFormatException.
	 * @exception SAXException The Scheduling protocol doesn't exist.
	 */
	public void processProperties()	throws NumberFormatException, SAXException {
		// Children processing
		for(IEntity loEntity : coChildren) {
			loEntity.processProperties();
		}
		// Both names are reset so that a missing property leaves them empty instead of keeping a
		// previous value.
		cSSchedulingProtocol = "";
		cSProcessorName = "";
		HashMap<String, ArrayList<String>>loProperties = getProperties();
		// Parse every field to find properties.
		Iterator<Map.Entry<String, ArrayList<String>>> it = loProperties.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry<String, ArrayList<String>> e = it.next();
			ArrayList<String> loValues = e.getValue();
			// Scheduling protocol
			if("scheduling_protocol".equals(e.getKey().toLowerCase())) {
				// The protocol name is upper-cased before the plugin lookup. The error message
				// shows the value as written.
				String lSValue = loValues.get(loValues.size() - 1).toUpperCase();

				coSchedulingProtocol = PluginsRegistry.getInstance().newInstance(ISchedulingProtocol.class, lSValue);
				if(coSchedulingProtocol == null) {
					throw new SAXException("Unknowned type or no plugin found for scheduling protocol protocol '" + loValues.get(loValues.size() - 1)+ "' for '" + getId()+ "'");
				}
				cSSchedulingProtocol = lSValue;
				coSchedulingProtocol.setProcess(this);
			}
			// Associated processor
			if("processor".equals(e.getKey().toLowerCase())) {
				cSProcessorName = loValues.get(loValues.size() - 1);
			}
		}
	}


	/**
	 * Thread analysis and priority attribution corresponding to the quantum attribute and dispatch
	 * order (FIFO, LIFO or FRONT random).
	 */
	public void processThreadQuantum() {
		// Quantum threads listing
		for(IEntity loEntity : coChildren) {
			if(loEntity instanceof SimpleThread) {
				SimpleThread loThread = (SimpleThread) loEntity;

				// Integer.MIN_VALUE marks a thread without a quantum attribute; such threads join
				// no group.
				if(loThread.getQuantum() != Integer.MIN_VALUE) {
					double ldPriority = ((SimpleThread) loEntity).getPriority();
					// Threads with equal priority share a group keyed by the priority text, e.g.
					// 3.0 gives "3.0". The key keeps this original value even after the offsets
					// below change the priority.
					String lSPriorityString = String.valueOf(ldPriority);
					ArrayList<SimpleThread> loThreads = new ArrayList<SimpleThread>();
					if (coThreadsWithQuantum.containsKey(lSPriorityString)) {
						loThreads = coThreadsWithQuantum.get(lSPriorityString);
					}
					else {
						coThreadsWithQuantum.put(lSPriorityString, loThreads);
						// A new group defaults to FIRST. Any thread in it asking for "random" or
						// "last" (case-insensitive) overrides this, and the last such thread seen
						// wins. Other values leave the order unchanged.
						coQuantumDispatchOrder.put(lSPriorityString, "FIRST");
					}
					loThreads.add(loThread); 	// FIFO
					if("random".equalsIgnoreCase(loThread.getQuantumDispatchOrder())) {
						coQuantumDispatchOrder.put(lSPriorityString, "RANDOM");
					}
					else if("last".equalsIgnoreCase(loThread.getQuantumDispatchOrder())) {
						coQuantumDispatchOrder.put(lSPriorityString, "LAST");
					}
				}
			}
		}
		// Threads priority assignment corresponding to quantum & loading order,
		// and sorting those threads according to the priority
		
		Iterator<Map.Entry<String, ArrayList<SimpleThread>>> it = coThreadsWithQuantum.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry<String, ArrayList<SimpleThread>> e = it.next();
			ArrayList<SimpleThread> loThreads = e.getValue();
			//
			int size = loThreads.size();

			// Each thread gets a tenth-step offset. For three threads at 5.0, FIRST and RANDOM
			// give 5.0, 5.1, 5.2 in loading order, and LAST gives 5.2, 5.1, 5.0.
			for (int i = 0; i < size; i++) {
				// FIFO || FRONT first order
				if (("RANDOM".equals(coQuantumDispatchOrder.get(e.getKey())) ||
					"FIRST".equals(coQuantumDispatchOrder.get(e.getKey())))) {
					loThreads.get(i).setPriority(loThreads.get(i).getPriority() + i/10.0);
				}
				// LIFO
				else { 
					loThreads.get(i).setPriority(loThreads.get(i).getPriority() + (size-i-1)/10.0);
				}
			}

			// After sorting in ascending priority, a LAST group is in reverse loading order.
			Collections.sort(loThreads, new ThreadSortByPriority());

			// A new list holding the same thread objects, so later reordering of the quantum list
			// leaves this init-order snapshot unchanged.
			ArrayList<SimpleThread> loInitOrderThreads = new ArrayList<SimpleThread>(loThreads);
			coInitOrderThreadsWithQuantum.put(e.getKey(), loInitOrderThreads);
		}
	}

	/**
	 * XML descriptor parsing handler.
	 */
	@Override
	public ChainedHandler fromXML() {
		return new ProcessHandler();
	}

	/**
	 * XML descriptor parsing handler's class definition for the Process.
	 */
	protected class ProcessHandler extends Entity.EntityHandler {

		/**
		 * Is current node the Process descriptor itself.
		 */
		boolean cbCurrentNode = true;

		/**
		 * Entity to be loaded
		 */
		private IEntity coEntity;

		/**
		 * Constructor.
		 */
		protected ProcessHandler() {
			super();
		}

		/**
		 * @see EntityHandler.startElement.
		 *
		 * @exception SAXException, NumberFormatException
		 */
		@Override
		public void startElement(final String pSUri, final String pSLocalName, final String pSName,	final Attributes poAttributes) throws SAXException, NumberFormatException {
			// <property>
			if("property".equals(pSName)) {
				String lSName = poAttributes.getValue("name");
				String lSValue = poAttributes.getValue("value");

				// A property with a missing or empty name or value is ignored.
				if(lSName != null && lSValue != null && ("".equals(lSName) == false) && ("".equals(lSValue) == false)) {
					Process.this.addProperty(lSName,	lSValue);
				}
			}
			// <root> or <entity>
			if(("root".equals(pSName)) || ("entity".equals(pSName))) {
				String lSType = poAttributes.getValue("type");

				//
				if(cbCurrentNode) {
					Process.this.cSName = poAttributes.getValue("name");
					if(Process.this.cSName == null) {
						throw new SAXException("entity '" + lSType + "' node : Attribute 'name' required.");
					}
					cbCurrentNode = false;
				}
				else {
					if((lSType == null) || ("".equals(lSType))) {
						throw new SAXException("'entity' node : Attribute 'type' required.");

					}
					// The child's type is resolved through the plugin registry. Its own handler
					// takes over the rest of its element before it is added and registered.
					coEntity = PluginsRegistry.getInstance().newInstance(IEntity.class, lSType);
					if(coEntity == null) {
						throw new SAXException(	"Unknowed type or no plugin found for '" + lSType + "'");
					}
					// Children management by providing the parsing task to the child, and continue afterward 
					startSubParse(coEntity.fromXML(), pSUri, pSLocalName, pSName, poAttributes);
					// Add the child entity descriptor
					Process.this.addEntity(coEntity);
					// Register the child entity of the process
					if(VirtualMachine.getInstance().register(coEntity) == false) {
						// Registration happens after addEntity, so a duplicate name is rejected
						// only once the child has already been added.
						throw new SAXException("ProcessHandler : '" + coEntity.getName() + "' already exists.");
					}
				}
			}
		}

		/***
		 * @see Entity.EntityHandler.endOfSubParse
		 * @exception SAXException
		 */
		@Override
		protected void endOfSubParse(final ChainedHandler pPoSubHandler) throws SAXException {
			// none
		}

		/**
		 * @see Entity.EntityHandler.endElement
		 *
		 * @exception SAXException
		 */
		@Override
		public void endElement(final String pSUri, final String pSLocalName, final String pSName)
				throws SAXException {
			//
			if("entity".equals(pSName)) {
				// Closing an entity element ends this handler's parsing; closing root does not.
				endDocument();
			}
		}
	}
}
