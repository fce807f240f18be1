/*
 * Contract for the nodes of the simulated entity tree. It covers naming and dotted ids,
 * multi-valued properties, behaviour enabling, start and stop, tree building through addEntity and
 * parent links, per-tick hooks, reflective access to exposed fields, and state and error
 * notification. An entity is built from XML through the handler returned by fromXML. It then
 * finishes its setup in processProperties and can write its state into a shared snapshot buffer.
 */
package com.brasanix.ellidiss.entity;

import com.brasanix.ellidiss.IPluginInstance;
import com.brasanix.ellidiss.spi.IComponentDescriptor;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;
import com.brasanix.vcore.xml.sax.ChainedHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.SAXException;

public interface IEntity extends IPluginInstance {
	
	/**
	 * Descriptor class that plugins implementing this interface are described by.
	 */
	Class<? extends IPluginDescriptor> DESCRIPTOR_TYPE = IComponentDescriptor.class;
	
	public String getName();

	public void setName(String pSName);
	
	public void setDefaultName();

	public void setId(String pSId);
	
	public String getId();

	public HashMap<String,ArrayList<String>> getProperties();

	public String getType();

	public boolean isActive();

	public void disableBehaviour();
	
	public void enableBehaviour();
	
	public boolean isBehaviourEnable();

	public void start();
	
	public void stop();

	public void addProperty(String name, String value);

	public void setProperties(HashMap<String,ArrayList<String>> poProperties);
	
	/**
	 * Attaches a child, sets its parent and derives its id from its current name.
	 */
	public void addEntity(IEntity poEntity);

	public void addEntity(IEntity poEntity,String pSName);

	public void addEntities(ArrayList<IEntity> poEntities);

	public void processProperties() throws NumberFormatException, SAXException;

	public IEntity getParent();

	public ArrayList<IEntity> getEntityChildren(); 
	
	public ArrayList<Field> getExposedFields();

	public String getFieldName(Field poField);
	
	public void setParent(IEntity poEntity);

	public void addEntityErrorListener(IEntityErrorListener poListener);

	public void addChangeStateListener(IChangeStateListener poListener);

	public void removeChangeStateListener(IChangeStateListener poListener);
	
	public String getOldState();

	public String getNewState();

	public void beginTick();

	public void endTick();

	
	/**
	 * Returns the SAX handler that parses this entity's XML node and its nested entities.
	 */
	public ChainedHandler fromXML();

	public IRenderableObject createRenderable();
	
	/**
	 * Appends this entity's state to the given buffer.
	 */
	public void snapShot(StringBuffer lSSnapShot);
	
	public void addError(String lSName, String lSParameter);
	
	public List<String> getErrors();
	
	public void fireMessage(String pSMessage);

}
