package com.brasanix.ellidiss.entity.variable;

import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.code.Code;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;
import com.brasanix.vcore.xml.sax.ChainedHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Object Variable is a variable that can be within Code's component. It
 * contains a value of any specified as attribute.
 * 
 * 
 */
public class Variable //
		extends Entity //
		implements IInternalData //
		, IVariable //
{
	/** The initial value of the variable. */
	protected String cSInitialValue = null;

	/** The value of the variable. */
	protected String cSValue = null;

	/**
	 * The value of the variable before its last update (useful for graphic
	 * display purposes).
	 */
	protected String cSOldValue = null;

	public Variable(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	}

	public String getValue()
	{
		return cSValue;
	}

	public void setValue(String pSValue)
	{
		// The old value is saved before overwriting, so getOldState and getNewState describe the
		// latest change. The event fires after both fields are set.
		cSOldValue = cSValue;
		cSValue = pSValue;
		// Has changed, must fire the event
		fireChangeState();
	}

	/**
	 * Set the value of the variable to its initial value.
	 * <p>
	 * 
	 */
	public void setToInitialValue()
	{
		cSOldValue = cSValue;
		// With no initial value recorded, a reset yields "0".
		if (cSInitialValue != null)
			cSValue = cSInitialValue;
		else
			cSValue = "0";
		// Has changed, must fire the event
		fireChangeState();
	}

	public String getOldState()
	{
		return cSOldValue;
	}

	public String getNewState()
	{
		return cSValue;
	}

	public Variable clone()
	{
		return null;
	}

	public IRenderableObject createRenderable()
	{
		return new RenderableVariable(this);
	}

	/**
	 * Class Handler defines SAX handling for a variable resource tag.
	 */
	protected class VariableHandler //
			extends Entity.EntityHandler //
	{

		/**
		 * The first entity element is this variable's own tag and supplies its name. Later entity
		 * elements are child entities created through the plugin registry.
		 */
		boolean cbCurrentNode = true;

		private IEntity coEntity;

		protected VariableHandler()
		{
			super();
		}

		public void startElement(String pSUri, String pSLocalName, String pSName, Attributes poAttributes) //
				throws SAXException, NumberFormatException
		{

			if (("property").equals(pSName))
			{
				String lSName = poAttributes.getValue("name");
				String lSValue = poAttributes.getValue("value");
				// Properties with an empty name or an empty value are ignored.
				if (!("").equals(lSName) && !("").equals(lSValue))
				{
					addProperty(lSName, lSValue);
				}
			}

			if ("entity".equals(pSName))
			{
				String lSType = poAttributes.getValue("type");
				if (cbCurrentNode)
				{
					cSName = poAttributes.getValue("name");
					if (cSName == null)
					{
						throw new SAXException(new StringBuilder("entity '").append(lSType).append("' node : Attribute 'name' required.").toString());
					}
					cbCurrentNode = false;
				}
				else
				{
					if (lSType == null)
					{
						throw new SAXException("'entity' node : Attribute 'type' required.");
					}
					coEntity = PluginsRegistry.getInstance().newInstance(IEntity.class, lSType);
					if (coEntity == null)
					{
						throw new SAXException(new StringBuilder("Unknowed type or no plugin found for '").append(lSType).append("'").toString());
					}

					// The child is parsed by its own handler, then added and registered. A name
					// already known to the virtual machine aborts the parse.
					startSubParse(coEntity.fromXML(), pSUri, pSLocalName, pSName, poAttributes);
					addEntity(coEntity);
					// add the sub-entity to the registry
					if (!VirtualMachine.getInstance().register(coEntity))
					{
						throw new SAXException(new StringBuilder("ResourcesHandler : '").append(coEntity.getName()).append("' already exists.").toString());
					}
				}
			}
		}

		public void endElement(String pSUri, String pSLocalName, String pSName) //
				throws SAXException
		{
			// A closing entity tag ends this handler's document.
			if (("entity").equals(pSName))
			{
				// end document
				endDocument();
			}
		}

		/**
		 * Do nothing.
		 * 
		 */
		protected void endOfSubParse(ChainedHandler pPoSubHandler) //
				throws SAXException
		{
		}

	}

	/*******************************************************************************
	 * 
	 * 
	 * EXECUTION
	 * 
	 ******************************************************************************/

	public void start()
	{
	}

	public void stop()
	{
	}

	/**
	 * @see com.brasanix.ellidiss.entity.Entity#processProperties()
	 * 
	 * @throws NumberFormatException
	 * @throws SAXException
	 */
	@Override
	public void processProperties() throws NumberFormatException, SAXException
	{
		/* **********************************************************************
		 * 
		 * Propagate down children event (BEFOR)
		 * 
		 * **********************************************************************/
		for (IEntity loEntity : coChildren)
		{
			// Children are processed first, so their properties are applied before this
			// variable's.
			loEntity.processProperties();
		}

		HashMap<String, ArrayList<String>> loProperties = getProperties();
		Set<Map.Entry<String, ArrayList<String>>> loProps = loProperties.entrySet();

		Iterator<Map.Entry<String, ArrayList<String>>> it = loProps.iterator();
		// The value defaults to "0" before properties are read, so a variable without a "value"
		// property starts at "0". This setValue call fires a change event too.
		this.setValue("0");
		this.cSInitialValue = "0";
		while (it.hasNext())
		{
			Map.Entry<String, ArrayList<String>> e = it.next();
			ArrayList<String> loValues = e.getValue();
			// When a property is repeated, the last occurrence wins. Values ["1", "5"] give "5".
			String lSValue = loValues.get(loValues.size() - 1);
			// The key is matched case-insensitively. If both "Value" and "value" exist, the winner
			// depends on HashMap iteration order.
			if (("value").equals(e.getKey().toLowerCase()))
			{
				this.setValue(lSValue);
				cSInitialValue = lSValue;
			}
		}

		// The variable is attached to its parent only when that parent is a Code. Otherwise no
		// code holds it.
		if (this.getParent() instanceof Code)
		{
			((Code) this.getParent()).addVariable(this);
		}
	}

	/*_______________________________________________________________
	 * 
	 * GESTION XML
	 *_______________________________________________________________*/

	/**
	 * Return the handler for this object parse, initialized with required
	 * parent handler.
	 * 
	 * @return The handler for this object parse.
	 */
	public ChainedHandler fromXML()
	{
		return new VariableHandler();
	}

}
