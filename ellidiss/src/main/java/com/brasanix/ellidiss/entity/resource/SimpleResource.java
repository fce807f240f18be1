package com.brasanix.ellidiss.entity.resource;

import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.port.eventPort.EventPortEvent;
import com.brasanix.ellidiss.entity.resource.concurrencyControlProtocol.IConcurrencyControlProtocol;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.ellidiss.entity.thread.dispatchProtocol.EDispatchTransition;
import com.brasanix.ellidiss.entity.variable.IVariable;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;
import com.brasanix.vcore.xml.sax.ChainedHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Resource model
 * 
 */
public class SimpleResource extends Entity implements IInternalData, IVariable {

	/** Wait list of resource */
	protected LinkedList<IEntity> coAwaitingEntities = new LinkedList<IEntity>();

	/** Protocol implement by the resource */
	protected IConcurrencyControlProtocol coConcurrencyControlProtocol = null;

	/** which entity hold this resource */
	protected IEntity coLockerEntity = null;

	/* Priority of the resource, read from the "priority" property */
	protected int ciPriority = -1;

	/** List of entity who can use this resource */
	protected LinkedList<IEntity> coPotentialLockers = new LinkedList<IEntity>();

	/* Keep the initial value of the Resource to perform a reset */
	protected String cSInitialValue = null;

	/** value of the resource to write into */
	protected String cSValue = null;

	/** Old value of the resource */
	protected String cSOldValue = null;


	public SimpleResource(IPluginDescriptor poDescriptor) {
		super(poDescriptor);
	}

	@Override
	public String getValue() {
		return cSValue;
	}

	@Override
	public void setValue(String pSValue) {
		// The previous value is kept so that the change event carries both old and new values.
		cSOldValue = cSValue;
		cSValue = pSValue;
		fireChangeState(cSOldValue, cSValue, null);
	}

	@Override
	public void setToInitialValue() {
		cSOldValue = cSValue;
		// With no initial value recorded, a reset falls back to "0".
		if(cSInitialValue != null) {
			cSValue = cSInitialValue;
		}else {
			//By default, we put 0 value
			cSValue = "0";
		}
		fireChangeState(cSOldValue, cSValue, null);

	}

	public void addPotentialLockers(IEntity poLocker) {
		coPotentialLockers.add(poLocker);
	}

	public LinkedList<IEntity> getPotentialLockers() {
		return coPotentialLockers;
	}

	public IEntity getLockerEntity() {
		return coLockerEntity;
	}

	public int getPriority() {
		return ciPriority;
	}

	/**
	 * Lock the resource if it is not already locked.
	 * 
	 * @param poLockerEntity
	 *            The locker.
	 * @return true if the lock is perform else false.
	 */
	public boolean lock(IEntity poLockerEntity) {

		// Only requests whose parent is a SimpleThread are handled. Others return false without
		// being queued.
		if (poLockerEntity.getParent() instanceof SimpleThread) {
			SimpleThread loThread = (SimpleThread) poLockerEntity.getParent();

			// if not locked the lock thread
			if (coLockerEntity == null) {
				// The holder recorded is the parent thread, not the requesting entity. Unlock
				// compares against that thread.
				coLockerEntity = loThread;

				// Warn concurrency control protocol that who is the locker
				if (coConcurrencyControlProtocol != null) {
					// The protocol is told only after the holder is set, so it sees the new
					// locker.
					coConcurrencyControlProtocol.changePriority(coLockerEntity);
				}
				fireChangeState();
				return true;
			} else {

				// Block this thread
				loThread.setDispatchTransition(EDispatchTransition.TRANSITION_Block_due_to_get_Resource);

				// and add it into wait list
				coAwaitingEntities.addLast(loThread);
			}
		}
		return false;
	}

	/**
	 * Unlock the resource if it is locked by the requester's thread.
	 * 
	 * @param poLockerEntity
	 *            The locker thread
	 * @return True if unlock else false.
	 */
	public boolean unlock(IEntity poLockerEntity) {
		if (poLockerEntity.getParent() instanceof SimpleThread) {
			SimpleThread poRequester = (SimpleThread) poLockerEntity.getParent();
			// Only the thread holding the resource may release it. Any other caller gets false and
			// nothing changes.
			if ((coLockerEntity != null) && (coLockerEntity == poRequester)) {

				// Warn concurrency control protocol that this resource
				// has just unlock.
				if (coConcurrencyControlProtocol != null) {
					// The old holder's priority is restored before the lock passes to a waiter.
					coConcurrencyControlProtocol.restorePriority();
				}

				// Change the state of a thread waiting for this
				// resource.
				if (coAwaitingEntities.size() != 0) {
					// The lock passes straight to the oldest waiter and is never free in between.
					// No change event is fired on this hand-off.
					IEntity loEntity = coAwaitingEntities.remove();

					// Wake up the first thread waiting in the list
					if (loEntity instanceof SimpleThread) {
						SimpleThread loThread = (SimpleThread)loEntity;
						loThread.setDispatchTransition(EDispatchTransition.TRANSITION_Unblock_due_to_release_Resource);

						// and make it the new locker
						coLockerEntity = loThread;

						// Warn concurrency control protocol that who is the locker

						if (coConcurrencyControlProtocol != null) {
							coConcurrencyControlProtocol.changePriority(coLockerEntity);
						}
					}
				} else {
					// The resource becomes free, and a change event is fired, only when nobody is
					// waiting.
					coLockerEntity = null;
					fireChangeState();
				}
				return true;
			}
			return false;
		}
		return false;
	}

	/** Previous state */
	@Override
	public String getOldState() {
		// The old state is derived as the opposite of the current one, which holds only if every
		// change toggles the lock.
		return isLock() ? "unlock" : "lock";
	}

	/** new state of resource */
	@Override
	public String getNewState() {
		return isLock() ? "lock" : "unlock";
	}

	public boolean isLock() {
		if (coLockerEntity != null) {
			return true;
		}
		return false;
	}

	@Override
	public void onEventPort(EventPortEvent poEvent) {
		/* ignore port */
	}

	@Override
	public SimpleResource clone() {
		return null;
	}

	@Override
	public IRenderableObject createRenderable() {
		return new RenderableResource(this);
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	@Override
	public void processProperties() throws NumberFormatException, SAXException {

		// Child entities process their properties before this resource reads its own.
		for (IEntity loEntity : coChildren) {
			loEntity.processProperties();
		}

		HashMap<String, ArrayList<String>> loProperties = this.getProperties();

		// Set the default value
		if (!loProperties.isEmpty()) {
			this.setValue("0");	// By default, initial value of the resource is 0
			cSInitialValue = "0";	// Save this value for reset
		}

		// Go through the properties
		for (Iterator<Map.Entry<String, ArrayList<String>>> it = loProperties.entrySet().iterator(); it
		.hasNext();) {
			Map.Entry<String, ArrayList<String>> e = it.next();

			// Get last value
			ArrayList<String> loValues = e.getValue();
			// When a property is repeated, the last value wins. It is uppercased, so stored values
			// and protocol names are uppercase.
			String lSValue = loValues.get(loValues.size() - 1).toUpperCase();

			// Property keys are matched case-insensitively.
			if ("concurrency_control_protocol".equals(e.getKey().toLowerCase())) {
				coConcurrencyControlProtocol = PluginsRegistry.getInstance()
												.newInstance(IConcurrencyControlProtocol.class, lSValue);
				// An unknown protocol name fails the whole parse.
				if (coConcurrencyControlProtocol == null) {
					throw new SAXException(
							"Unknowned type or no plugin found for concurrency control protocol '"
									+ lSValue + "' for '" + this.getId() + "'");
				}else {
					coConcurrencyControlProtocol.setResource(this);
				}
			}

			// Check if the user want setting priority for the concurrency control protocol
			if ("priority".equals(e.getKey().toLowerCase())) {
				try {
					// A non-numeric priority propagates as NumberFormatException.
					ciPriority = Integer.parseInt(lSValue);
				} catch (NumberFormatException ex) {
					throw ex;
				}
			}
			
			// Check if we should change this value
			if("value".equals(e.getKey().toLowerCase())){
				this.setValue(lSValue);	// set the resource value
				cSInitialValue = lSValue;	// Save this value for reset
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.brasanix.ellidiss.entity.Entity#fromXML()
	 */
	@Override
	public ChainedHandler fromXML() {
		return new ResourceHandler();
	}

	protected class ResourceHandler extends Entity.EntityHandler {

		boolean cbCurrentNode = true;
		private IEntity coEntity;

		protected ResourceHandler() {
			super();
		}

		/** Start of element. */
		@Override
		public void startElement(String pSUri, String pSLocalName, String pSName, Attributes poAttributes)
		throws SAXException, NumberFormatException {

			if ("property".equals(pSName)) {
				String lSName = poAttributes.getValue("name");
				String lSValue = poAttributes.getValue("value");
				// Absent (null) or empty attributes are filtered out and not added as a
				// property.
				if (lSName != null && lSValue != null && !"".equals(lSName) && !"".equals(lSValue)) {
					SimpleResource.this.addProperty(lSName, lSValue);
				}
			}

			if ("entity".equals(pSName)) {
				String lSType = poAttributes.getValue("type");

				// The first entity element is this resource itself and supplies its name. Later
				// entity elements are created as children.
				if (cbCurrentNode) {
					SimpleResource.this.cSName = poAttributes.getValue("name");
					if (SimpleResource.this.cSName == null) {
						throw new SAXException("entity '" + lSType
								+ "' node : Attribute 'name' required.");
					}
					cbCurrentNode = false;
				} else {
					if (lSType == null) {
						throw new SAXException(
								"'entity' node : Attribute 'type' required.");
					}

					// Instantiate the entity
					coEntity = PluginsRegistry.getInstance().newInstance(IEntity.class, lSType);
					if (coEntity == null) {
						throw new SAXException("Unknowed type or no plugin found for '" + lSType + "'");
					}
					// The child parses its own element before it is added and registered.
					startSubParse(coEntity.fromXML(), pSUri, pSLocalName, pSName, poAttributes);

					SimpleResource.this.addEntity(coEntity);

					/* Register into the machine */
					if (!VirtualMachine.getInstance().register(coEntity)) {
						throw new SAXException("ResourcesHandler : '"
								+ coEntity.getName() + "' already exists.");
					}
				}
			}
		}

		/** End of element. */
		@Override
		public void endElement(String pSUri, String pSLocalName, String pSName)
		throws SAXException {
			if ("entity".equals(pSName)) {
				// A closing entity tag ends this handler's parse.
				endDocument();
			}
		}

		/**
		 * Nothing to do at the end of a sub parse.
		 * @param pPoSubHandler Sub handler.
		 */
		@Override
		protected void endOfSubParse(ChainedHandler pPoSubHandler)
		throws SAXException {
		}
	}
}
