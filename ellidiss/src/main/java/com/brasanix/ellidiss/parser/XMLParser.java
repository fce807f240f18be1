/*
 * Reads an XML file through SAX and builds the entity tree it describes. parse opens the file
 * through ResourceResolver, wraps a SystemHandler in a DefaultChainedHandlersManager and lets SAX
 * drive it. SystemHandler accepts only a root element: it creates the SYSTEMROOT entity from the
 * plugin registry, then hands the element's content either to one typed child entity or to the
 * root itself for sub-parsing. When SAX finishes, processProperties is called on each direct child
 * of the root, so properties are handled only after the whole document has been read. SAX errors
 * reach callers as ParseException.
 */
package com.brasanix.ellidiss.parser;

import com.brasanix.ellidiss.IParser;
import com.brasanix.ellidiss.PluginInstance;
import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vcore.io.ResourceResolver;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;
import com.brasanix.vcore.xml.sax.ChainedHandler;
import com.brasanix.vcore.xml.sax.DefaultChainedHandlersManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Permet de lire un fichier XML et de créer les composants associés
 */
public class XMLParser extends PluginInstance implements IParser
{
	/**
	 * Holds the virtual machine singleton only while parse runs; it is set before parsing and
	 * reset to null in the finally block.
	 */
	VirtualMachine	coVM;

	/**
	 * Constructeur
	 */
	public XMLParser(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	}


	@Override
	public void parse(String pSFile) throws IOException, ParseException
	{
		InputStream loXMLFile;
		loXMLFile = ResourceResolver.getInstance().openResourceStream(pSFile);
		// A null stream means the resource could not be resolved, which is reported as
		// FileNotFoundException before any parser is created.
		if (loXMLFile == null)
		{
			throw new FileNotFoundException("File '" + pSFile + "' is not valid or does not exist.");
		}
		
		try
		{
			XMLReader loReader = XMLReaderFactory.createXMLReader();
			// Les entités externes ne sont pas résolues.
			loReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			loReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			coVM = VirtualMachine.getInstance();
			
			loReader.setContentHandler((new DefaultChainedHandlersManager(new SystemHandler())));
			loReader.parse(new InputSource(loXMLFile));
			// Gather all fully parsed components and process their properties
			for (IEntity loComponent : Entity.getRoot().getEntityChildren())
			{
				loComponent.processProperties(); // Process properties parsed by the components themselves.
			}
		}
		catch (SAXException leSAX)
		{
			// When a handler wrapped another exception, that cause supplies both the message and
			// the cause of the ParseException, so callers see the underlying error rather than the
			// SAX wrapper.
			Throwable leCause = leSAX.getCause();
			if (leCause != null)
				throw new ParseException(leCause.toString(), leCause);
			else
				throw new ParseException(leSAX.toString(), leSAX);
		}
		finally
		{
			coVM = null;
			loXMLFile.close();
		}
	}

	/**
	 * Gère le noeud racine du fichier.
	 */
	private class SystemHandler extends ChainedHandler
	{
		private IEntity coEntity;
		
		SystemHandler()
		{
		}

		public void startDocument() throws SAXException
		{
			super.startDocument();
		}

		public void startElement(String pSUri, String pSLocalName, String pSName, Attributes poAttributes) throws SAXException
		{
			if ("root".equals(pSName))
			{
				String lSType = "SYSTEMROOT";
				
				IEntity loRootEntity = PluginsRegistry.getInstance().newInstance(IEntity.class, lSType);
				if (loRootEntity == null)
				{
					throw new SAXException("Unknowed type or no plugin found for '" + lSType + "'");
				}
				
				Entity.setRoot(loRootEntity);
				
				lSType = poAttributes.getValue("type");
				// With a non-empty type attribute, a child entity of that type, which needs a
				// non-empty name attribute, receives the root element's content and is added under
				// the root; otherwise the root entity parses the element itself.
				if ((lSType != null) && ("".equals(lSType) == false))
				{
					String lSName = poAttributes.getValue("name");
					if ((lSName == null) || ("".equals(lSName) == true))
					{
						throw new SAXException("component '" + lSType + "' node : Attribute 'name' required.");
					}
					coEntity = PluginsRegistry.getInstance().newInstance(IEntity.class, lSType);
					if (coEntity == null)
					{
						throw new SAXException("Unknowed type or no plugin found for '" + lSType + "'");
					}
					startSubParse(coEntity.fromXML(), pSUri, pSLocalName, pSName, poAttributes);
					
					((Entity)loRootEntity).addEntity(coEntity);

					// A false result from register aborts parsing with a duplicate-name error.
					if (VirtualMachine.getInstance().register(coEntity) == false)
					{
						throw new SAXException("XMLParser : '" + coEntity.getName() + "' already exists.");
					}
				}
				else
				{
					// The root itself will get the xml node.
					startSubParse(loRootEntity.fromXML(), pSUri, pSLocalName, pSName, poAttributes);
				}
				
				return;
			}
			throw new SAXException("Unknown " + pSName + " node");
		}

		public void endElement(String pSUri, String pSLocalName, String pSName) throws SAXException
		{
			if ("root".equals(pSName))
			{
				endDocument();
			}
		}

		protected void endOfSubParse(ChainedHandler pPoSubHandler) throws SAXException
		{
		}
	}
}
