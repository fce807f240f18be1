package com.brasanix.ellidiss.entity.port;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;
import com.brasanix.vcore.xml.sax.ChainedHandler;

import java.util.HashMap;

import org.xml.sax.SAXException;

/**
 * The class which defines the "Port" entity, default implementation
 * 
 */
public class Port extends Entity implements IInternalData
{
	// shared by all ports: key=port id, value=SimpleName of the port class
	protected static HashMap<String, String> coMapPorts = new HashMap<String, String>();

	/**
	 * @return the coMapPorts
	 */
	public static HashMap<String, String> getPorts()
		{
		// Returns the shared static map itself, so changes made by a caller are seen by every
		// port.
		return coMapPorts;
		}

	/**
	 * @param poDescriptor descriptor of the parent plugin
	 */
	public Port( IPluginDescriptor poDescriptor )
	{
		super(poDescriptor);
	}

	/**
	 * <b>Overriden method.</b> Does nothing
	 */
	@Override
	public void start()
		{
		// do nothing
		}

	/**
	 * <b>Overriden method.</b> Does nothing
	 */
	@Override
	public void stop()
		{
		// do nothing
		}

	/**
	 * <b>Overridden method.</b> This method processes the properties of all children
	 * and registers this port in coMapPorts
	 * 
	 * @throws NumberFormatException
	 * @throws SAXException
	 */
	@Override
	public void processProperties ()
		throws NumberFormatException, SAXException
			{
			for ( IEntity loEntity : coChildren )
				{
				loEntity.processProperties();
				}
	
			// The port is registered only after all its children are processed; a later port with
			// the same id replaces the earlier class name.
			coMapPorts.put(getId(), this.getClass().getSimpleName());
			}
	
	/**
	 * @return a <code>null</code> instance
	 */
	@Override
	public Port clone ()
		{
		// No copy is made; callers always get null.
		return null;
		}

	/**
	 * <b>Overriden method.</b>
	 * <p>
	 * Returns the default handler
	 */
	@Override
	public ChainedHandler fromXML ()
		{
		// A new handler is created on every call, so handlers are never shared between calls.
		return new EntityHandler();
		}
}
