/*
 * Base for the nodes of a simulated entity tree. Each entity keeps a name, a dotted id built from
 * its parent's id, its children, a multi-valued property map and a list of error texts. Every id
 * is registered in one static map shared by all entities, and the lookup methods search that map.
 * EntityHandler builds an entity from XML: it names the entity from its own node, then creates,
 * parses, attaches and registers each nested entity. Errors and state changes go out through
 * listener lists, and addEntity hooks the Communication singleton onto both lists of each child.
 */
package com.brasanix.ellidiss.entity;

import com.brasanix.ellidiss.PluginInstance;
import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.communication.Communication;
import com.brasanix.ellidiss.entity.port.dataPort.DataPortEvent;
import com.brasanix.ellidiss.entity.port.dataPort.IDataPortListener;
import com.brasanix.ellidiss.entity.port.eventPort.EventPortEvent;
import com.brasanix.ellidiss.entity.port.eventPort.IEventPortListener;
import com.brasanix.ellidiss.entity.thread.ExposedAnnotation;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vagent.Scheduler;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;
import com.brasanix.vcore.xml.sax.ChainedHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public abstract class Entity extends PluginInstance implements IEntity, IEventPortListener, IDataPortListener
{
	protected static Entity coRoot = null;
	/**
	 * Shared by every entity and keyed by the full dotted id; addChildEntity fills it and
	 * removeChildEntity empties it.
	 */
	protected static HashMap<String,Entity> coMapEntities = new HashMap<String,Entity>();
	protected static HashMap<String, IRenderableObject> coMapIRenderableObjects = new HashMap<String, IRenderableObject>();

	protected String		cSId = "";
	protected String 		cSName = "";
	protected String 		cSDefaultName = "";
	/**
	 * Null until getExposedFields first runs; after that it is the cached list.
	 */
	protected ArrayList<Field> coExposedFields = null;
	protected boolean		cbActive = false;
	protected boolean		cbEnable = true;

	/**
	 * Three separate lists, so state and message listeners, error listeners and execution
	 * listeners are notified independently.
	 */
	protected final EventListenerList coListeners = new EventListenerList();
	protected final EventListenerList coChangeStateListeners = new EventListenerList();
	protected final EventListenerList coErrorListeners = new EventListenerList();
	protected 	  IEntity coParent = null;
	protected ArrayList<IEntity> coChildren = new ArrayList<IEntity>();
	
	protected HashMap<String,ArrayList<String>> coProperties = new HashMap<String,ArrayList<String>>();
	
	protected final ArrayList<String> coErrors = new ArrayList<String>();

	protected Entity(IPluginDescriptor poDescriptor) {
		super(poDescriptor);
	    cSName = "";
	}

	public String getName() {
		return cSName;
	}

	public void setName(String pSName) {
		cSName = pSName;
	}

	public void setDefaultName() {
		cSName = cSDefaultName;
	}

	public String getId() {
		return cSId;
	}

	public void setId(String pSId) {
		cSId = pSId;
	}
	
	/**
	 * Returns the first registered entity whose id ends with the given text. For example, "b"
	 * matches both ".a.b" and ".a.ab", and HashMap order decides which one is returned. Returns
	 * null when nothing matches.
	 */
	public IEntity findFirstEntityNearId ( String pSId ){
		Iterator<Map.Entry<String,Entity>> it = coMapEntities.entrySet().iterator();
		Map.Entry<String,Entity> e;
		while (it.hasNext()){
			e = it.next();
			if ( e.getKey().endsWith(pSId) )
				return e.getValue();
		}
		return null;
	}
	
	/**
	 * Tries three steps in order: the text as a full id, then a direct child with that name, then
	 * each ancestor's id joined to the text. For example, from an entity whose parent has id
	 * "r.a", "c" tries "r.a.c", then the grandparent's id plus ".c". Returns null if all three
	 * fail.
	 */
	public IEntity findEntityById ( String pSId ){
		IEntity loEntity = getEntity( pSId );
		if ( loEntity == null ){
			Iterator<IEntity> loItCld = getEntityChildren().iterator();
		    while (loItCld.hasNext()) {
		    	IEntity loEntityChild = loItCld.next();
		    	if ( loEntityChild.getName().equals(pSId ) ){
		    		loEntity = loEntityChild;
		    		break;
		    	}
		    }
		    if ( loEntity == null ) {
		    	IEntity loParent = getParent();
		    	while ( loParent != null && getEntity( loParent.getId() + "." + pSId ) == null )
		    		loParent = loParent.getParent();
		    	if ( loParent != null )
		    		loEntity = getEntity(loParent.getId() + "." + pSId);
		    }
		}
	    return loEntity;
	}


	public static void setRoot(IEntity poEntity) {
		coRoot = (Entity)poEntity;
	}

	public static Entity getRoot() {
		return coRoot;
	}

	public static Entity getEntity(String pSId) {
		return coMapEntities.get(pSId);
	}

	/**
	 * Matches the simple class name without regard to case, so "processor" matches a class named
	 * Processor. Returns a new map, which is empty when nothing matches.
	 */
	public static HashMap<String,Entity> getEntityByType(String pSEntityType) {
		HashMap<String,Entity> loEntities = new HashMap<String,Entity>();
		for ( Map.Entry<String,Entity> e:coMapEntities.entrySet() ){
			if ( e.getValue().getClass().getSimpleName().toLowerCase().equals(pSEntityType.toLowerCase()) )
				loEntities.put(e.getKey(),e.getValue()); 
		}
		return loEntities;
	}

	public static HashMap<String,IRenderableObject> getRenderableObjects() {
		return coMapIRenderableObjects;
	}
	
	public static void addRenderableObject(String lSId, IRenderableObject poRenderable) {
		getRenderableObjects().put(lSId,poRenderable);
	}

	
	/**
	 * getDeclaredFields covers only fields declared by the runtime class itself, not by its
	 * superclasses. setAccessible lets the reflective reads below reach private fields.
	 */
	public ArrayList<Field> getExposedFields() {
		if (coExposedFields == null) {
			coExposedFields = new ArrayList<Field>();
			Field loFields[] = this.getClass().getDeclaredFields();
			for (int i=0;i< loFields.length;i++) {
				if (loFields[i].isAnnotationPresent(ExposedAnnotation.class)) {
					loFields[i].setAccessible(true);
					coExposedFields.add(loFields[i]);
				}
			}
		}
		return coExposedFields;
	}

	/**
	 * Returns "" when no field matches. A field whose read fails is skipped, and the search goes
	 * on. A null field value yields "null".
	 */
	public String getExposedFieldValue(String pSExposedField){
		String lSValue = "";
		for (Field loField:getExposedFields()) {
			String lSName = loField.getName();
			if (lSName == null)
				continue;
			// The first two characters of the field name are dropped, so a field named cSState is
			// matched by "state".
			lSName = lSName.substring(2);
			if (!lSName.toLowerCase().equals(pSExposedField.toLowerCase()))
				continue;
			try {
				lSValue += loField.get(this);
			} catch (Exception e) {
				continue;
			}
			break;
		}
		return lSValue;
	}
	
	public Field getExposedField(String pSExposedField){
		for (Field loField:getExposedFields()) {
			String lSName = loField.getName();
			if (lSName == null)
				continue;
			lSName = lSName.substring(2);
			if (lSName.toLowerCase().equals(pSExposedField.toLowerCase()))
				return loField;
		}
		return null;
	}
	
	public String getFieldName(Field poField) {
		return poField.getName().substring(2);
	}
	
	public static HashMap<String,Entity> getMapEntities() {
		return coMapEntities;
	}

	public List<String> getErrors() {
		return coErrors;
	}

	/**
	 * The parameter must not be null. An empty parameter gives the bare error text; otherwise the
	 * result is "Bad value : x" for "Bad value" and "x". The text is stored, sent to error
	 * listeners and printed.
	 */
	public void addError(String pSError,String pSParameter) {
		String lSErrorText = pSError + (pSParameter.length()==0?"":" : "+pSParameter);
		coErrors.add(lSErrorText);
		fireError(lSErrorText);
		System.out.println(lSErrorText);
	}

	public HashMap<String,ArrayList<String>> getProperties() {
		return coProperties;
	}

	/**
	 * A missing name yields a fresh empty list that is not stored. An existing name yields the
	 * stored list itself, so changes to it change the property.
	 */
	public ArrayList<String> getProperty(String pSName) {
		ArrayList<String> propertyValues = new ArrayList<String>(); 
		if (coProperties.containsKey(pSName)) {
			propertyValues = coProperties.get(pSName);
		}
		return propertyValues;
	}

	/**
	 * Values accumulate per name, so repeated names keep every value in the order added.
	 */
	public void addProperty(String name, String value) {
	    ArrayList<String> propertyValues = coProperties.get(name);
	    if (propertyValues == null) {
	    	propertyValues = new ArrayList<String>();
	    }
		propertyValues.add(value);
		coProperties.put(name,propertyValues);
	}

	public void setProperties(HashMap<String,ArrayList<String>> poProperties) {
		coProperties = poProperties;
	}

	public String getType() {
		return coDescriptor.getName(); 
	}

	public boolean isActive() {
		return cbActive;
	}

	public void disableBehaviour() {
		cbEnable = false;
	}
	
	public void enableBehaviour() {
		cbEnable = true;
	}
	
	public boolean isBehaviourEnable() {
		return cbEnable;
	}

	/**
	 * Default for entities with no visual form.
	 */
	public IRenderableObject createRenderable() {
		return null;
	}

	/**
	 * addChildEntity builds the child's id from its current name, so the name must be set before
	 * this call. The two-argument overload sets it first.
	 */
	public void addEntity(IEntity poEntity) {
		addChildEntity(poEntity);
		poEntity.setParent(this);
		poEntity.addEntityErrorListener(Communication.getInstance());
		poEntity.addChangeStateListener(Communication.getInstance());
	}

	public void addEntity(IEntity poEntity,String pSName) {
		poEntity.setName(pSName);
		addEntity(poEntity);
	}

	public void addEntities(ArrayList<IEntity> poEntities) {
		for (IEntity loEntity:poEntities) {
			addEntity(loEntity);
		}
	}

	public void addEntityListener(IEntityListener poListener) {
	    coListeners.add(IEntityListener.class, poListener);
	}

	public void removeEntityListener(IEntityListener poListener) {
	    coListeners.remove(IEntityListener.class, poListener);
	}

	public void addChangeStateListener(IChangeStateListener poListener) {
	    coChangeStateListeners.add(IChangeStateListener.class, poListener);
	}

	public void removeChangeStateListener(IChangeStateListener poListener) {
	    coChangeStateListeners.remove(IChangeStateListener.class, poListener);
	}
	
	public void addEntityErrorListener(IEntityErrorListener poListener) {
	    coErrorListeners.add(IEntityErrorListener.class, poListener);
	}

	public void removeEntityErrorListener(IEntityErrorListener poListener) {
	    coErrorListeners.remove(IEntityErrorListener.class, poListener);
	}

	public ArrayList<IEntity> getEntityChildren() {
		return coChildren;
	}
	
	/**
	 * Id is this entity's id, a dot and the child's name; with an empty parent id, child "cpu"
	 * gets ".cpu". A second child with the same id replaces the first in the shared map, but both
	 * stay in the children list.
	 */
	public void addChildEntity(IEntity poEntity) {
		coChildren.add(poEntity);
		poEntity.setId(cSId + "." + poEntity.getName());
		coMapEntities.put(poEntity.getId(), (Entity)poEntity);
	}

	/**
	 * Only this entity's own id entry is removed from the shared map, using its current id.
	 */
	public void removeChildEntity(IEntity poEntity) {
		coChildren.remove(poEntity);
		coMapEntities.remove(poEntity.getId());
	}

	public IEntity getParent() {
		return coParent;
	}

	public void setParent(IEntity poEntity) {
		coParent = poEntity;
	}

	/**
	 * Per-tick hooks with empty defaults for subclasses to override.
	 */
	public void beginTick() {
	}

	public void endTick() {
	}

	protected void fireBeginExecUnit() {
		Object[] laoListeners = coListeners.getListenerList();
		EntityEvent loEvent = null;
		// getListenerList holds pairs of class and listener, so the loop steps by two from the end
		// and the listener added last is called first. One event is created lazily and shared by
		// all listeners.
		for (int i = laoListeners.length-2; i>=0; i-=2) {
			if (laoListeners[i]==IEntityListener.class) {
				if (loEvent == null)
					loEvent = new EntityEvent(this);
				((IEntityListener)laoListeners[i+1]).onBeginEntityExecUnit(loEvent);
			}
		}
	}

	public void fireEndExecUnit() {
		Object[] laoListeners = coListeners.getListenerList();
		EntityEvent loEvent = null;
		for (int i = laoListeners.length-2; i>=0; i-=2) {
			if (laoListeners[i]==IEntityListener.class) {
				if (loEvent == null)
					loEvent = new EntityEvent(this);
				((IEntityListener)laoListeners[i+1]).onEndEntityExecUnit(loEvent);
			}
		}
	}

	/**
	 * Each error event is stamped with the scheduler's current tick.
	 */
	public void fireError(String pSError) {
		Object[] laoListeners = coErrorListeners.getListenerList();
		EntityErrorEvent loEvent = null;
		for (int i = laoListeners.length-2; i>=0; i-=2) {
			if (laoListeners[i]==IEntityErrorListener.class) {
				if (loEvent == null)
					loEvent = new EntityErrorEvent(this,Scheduler.getScheduler().getCurrentTick(),pSError);
				((IEntityErrorListener)laoListeners[i+1]).onEntityError(loEvent);
			}
		}
	}
	
	protected void fireEntity() {
		Object[] laoListeners = coListeners.getListenerList();
		EntityEvent loEvent = null;
		for (int i = laoListeners.length-2; i>=0; i-=2) {
			if (laoListeners[i]==IEntityListener.class) {
				if (loEvent == null)
					loEvent = new EntityEvent(this);
				((IEntityListener)laoListeners[i+1]).onEntity(loEvent);
			}
		}
	}

	public void fireChangeState(String pSOldState, String pSNewState,String pSMessage) {
		Object[] laoListeners = coChangeStateListeners.getListenerList();
		ChangeStateEvent loEvent = null;
		for (int i = laoListeners.length-2; i>=0; i-=2) {
			if (laoListeners[i]==IChangeStateListener.class) {
				if (loEvent == null)
					loEvent = new ChangeStateEvent(this,Scheduler.getScheduler().getCurrentTick(),pSOldState,pSNewState,pSMessage);
				((IChangeStateListener)laoListeners[i+1]).changeState(loEvent);
			}
		}
	}

	/**
	 * Uses getOldState and getNewState, which return "old" and "new" unless a subclass overrides
	 * them.
	 */
	public void fireChangeState() {
		fireChangeState( getOldState(), getNewState(), null);
	}

	public void fireChangeState(String pSMessage) {
		fireChangeState( getOldState(), getNewState(), pSMessage);
	}

	/**
	 * Messages go to the same listeners as state changes, but through sendMessage, and carry no
	 * tick.
	 */
	public void fireMessage(String pSMessage) {
		Object[] laoListeners = coChangeStateListeners.getListenerList();
		MessageEvent loEvent = null;
		for (int i = laoListeners.length-2; i>=0; i-=2) {
			if (laoListeners[i]==IChangeStateListener.class) {
				if (loEvent == null) 
					loEvent = new MessageEvent(this,pSMessage);
				((IChangeStateListener)laoListeners[i+1]).sendMessage(loEvent);
			}
		}
	}

	public String getOldState() {
		return "old";
	}

	public String getNewState() {
		return "new";
	}

	public void onEventPort(EventPortEvent pEvent) {
	}
	
	public void onDataPort(DataPortEvent pEvent) {
	}

	/**
	 * Adds nothing of its own; it only passes a non-null buffer down to every child.
	 */
	public void snapShot(StringBuffer poSnapShot) {
		if (poSnapShot != null) {
			for (IEntity loEntity:coChildren) {
				loEntity.snapShot(poSnapShot);
			}
			return;
		}
	}

	/**
	 * Processes children depth-first. A child's NumberFormatException or SAXException stops the
	 * remaining children.
	 */
	@ Override
	public void processProperties() throws NumberFormatException, SAXException {
		for (IEntity loEntity:coChildren) {
			loEntity.processProperties();
		}
	}
	
	/**
	 * Indents by two spaces per level and prints each property value on its own line before
	 * recursing into the children.
	 */
	public void printEntityTree(int piLevel) {
		String lSChar = "";
		for (int idx=0;idx<piLevel;idx++) {
			lSChar += "  ";
		}
		System.out.println(lSChar+getName()+" [id="+getId()+"] ["+this.getClass().getName()+"]");

		HashMap<String,ArrayList<String>> loProperties = getProperties();
		Iterator<Map.Entry<String,ArrayList<String>>> it = loProperties.entrySet().iterator();
		while (it.hasNext()){
			Map.Entry<String,ArrayList<String>> e = it.next();
			ArrayList<String> propertyValues = e.getValue();
			for ( String loProperty:propertyValues){
				System.out.println(lSChar+"  property : "+e.getKey()+" "+loProperty);						
			}
		}

		Iterator<IEntity> itr = getEntityChildren().iterator();
		while ( itr.hasNext() ){
			IEntity client = itr.next();
			Entity c = (Entity)client;
			c.printEntityTree( piLevel + 1 );
		}
	}
	
	public void printEntityMap() {
		HashMap<String,Entity> loEntities = getMapEntities();
		Iterator<Map.Entry<String,Entity>> it = loEntities.entrySet().iterator();
		while (it.hasNext()){
			Map.Entry<String,Entity> e = it.next();
			System.out.println(e.getKey()+" "+e.getValue().cSName+" ["+e.getValue().getClass().getSimpleName()+"]");
		}
	}
	
	/**
	 * Handles this entity's XML node. Property elements become properties, and each nested entity
	 * element becomes a child built by its own handler.
	 */
	protected class EntityHandler extends ChainedHandler {
		/**
		 * True until the first entity element is met; that element names this entity, and later
		 * ones are children.
		 */
		boolean cbCurrentNode = true;
		private IEntity coEntity; 
		
		public EntityHandler() {
		}
		
		public void startElement(String pSUri, String pSLocalName, String pSName, Attributes poAttributes) throws SAXException, NumberFormatException { 
			if ("property".equals(pSName)) {
				String lSName = poAttributes.getValue( "name" );
				String lSValue = poAttributes.getValue( "value" );
				// A missing or empty name or value is skipped.
				if ((lSName == null)||(lSValue == null)||("".equals(lSName))||("".equals(lSValue))) {
				} else {
					addProperty(lSName, lSValue);
				}
			}
			if ("entity".equals(pSName)) {
				String lSType = poAttributes.getValue( "type" );
				// The first entity tag names the enclosing entity itself, and a missing name
				// attribute aborts the parse.
				if (cbCurrentNode) {
					cSName = poAttributes.getValue( "name" );
					if (cSName == null) {
						throw new SAXException("entity '"+lSType+"' node : Attribute 'name' required.");
					}
					cbCurrentNode = false;
				} else {
					if (lSType==null)
						throw new SAXException("'entity' node : Attribute 'type' required.");
					// The type attribute selects the plugin that creates the child; an unknown
					// type aborts the parse.
					coEntity = PluginsRegistry.getInstance().newInstance(IEntity.class,lSType);
					if (coEntity == null)
						throw new SAXException("Unknowed type or no plugin found for '"+lSType+"'");					
					// The child's own fromXML handler takes over parsing from this element before
					// the child is attached and registered.
					startSubParse(coEntity.fromXML(), pSUri, pSLocalName, pSName, poAttributes);
					addEntity(coEntity);
					// Registration with the VirtualMachine fails on a duplicate, and that aborts
					// the parse.
					if (!VirtualMachine.getInstance().register(coEntity))
						throw new SAXException("EntitysHandler : '"+lSType+"' '"+getName()+"' '"+coEntity.getName()+"' already exists.");
				}
			}
		}
		public void endElement( String pSUri, String pSLocalName, String pSName ) throws SAXException { 
			if ("entity".equals(pSName)) {
				endDocument();
			}
		}
		/**
		 * The child was already attached in startElement, so nothing is needed when its sub-parse
		 * ends.
		 */
		protected void endOfSubParse(ChainedHandler pPoSubHandler) throws SAXException { };
	};

}
