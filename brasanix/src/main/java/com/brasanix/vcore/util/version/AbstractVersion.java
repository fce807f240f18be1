package com.brasanix.vcore.util.version;

import com.brasanix.vcore.util.ResourceBundleFactory;
import com.brasanix.vcore.xml.RawXMLSerializable;
import com.brasanix.vcore.xml.XMLObjectSAXDeserializer;
import com.brasanix.vcore.xml.XMLObjectStringSerializer;
import com.brasanix.vcore.xml.sax.ChainedHandler;
import com.brasanix.vcore.xml.sax.SAXAbortParsingException;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/** A class that describes the version of a specific software entity.<br/>
 *
 *  AbstractVersion and its descendants provide basic support to internationalization. To activate
 *  this feature, set the StandardProperties.PROPERTY_RESOURCE_BUNDLE property with a bundle basename
 *  which contains the list of keys to translate. Then  rely on the getTranslatedXXXX() methods to
 *  retrieve a"pre-translated" property. <br/>
 *    
 * @see #getProperty(String)
 * @see #getTranslatedStringProperty(String, Locale)
 * @see StandardProperties
 */
public class AbstractVersion implements IVersionDescriptor, RawXMLSerializable
{
	/**
	 * The decoder from fromXML() also sets these fields. Property values are usually a String or a
	 * String[], but a property read from XML holds whatever object the deserializer produced.
	 */
	String cSID;
	String cSName;
	Version coVersion;
	final Map<String, Object> coProperties;	
	
	/** Gets an instance of AbstractVersion translated in the specified locale. If
	 *   the RESOURCE_BUNDLE property exists in the properties, each property is 
	 *   checked and, if it is a key of a value in the associated resource bundle,
	 *   it is translated. There is no strict order in translating the properties, so the
	 *   contents of the properties should be autonomous.
	 *   
	 *  @param poVersion AbstractVersion to translate
	 *  @param poLocale
	 *  @return AbstractVersion
	 *   
	 *  @see #getTranslatedTextProperty(String, Locale)
	 */
	public static AbstractVersion getTranslatedInstance(AbstractVersion poVersion, Locale poLocale)
	{
		// if the resource bundle property is not found, no translation is required
		if (poVersion.getProperty(PROPERTY_RESOURCE_BUNDLE) == null )
			 return poVersion; 
	
		// make a clone of the version
		AbstractVersion loVersion  = null;
		// Copies through the runtime class's own one-argument AbstractVersion constructor so the
		// copy keeps its subclass. setAccessible lets protected or package-private constructors be
		// used.
		try
		{
			// make a clone
			Constructor<?> loConstructor = poVersion.getClass().getDeclaredConstructor(new Class[]{AbstractVersion.class});
			loConstructor.setAccessible(true);
			loVersion = (AbstractVersion) loConstructor.newInstance(new Object[]{poVersion});
		}
		catch (Throwable lePb)
		{
			// If the subclass lacks such a constructor, or it fails, the copy is a plain
			// AbstractVersion and loses the subclass type.
			loVersion = new AbstractVersion(poVersion);
		}
		
		// Text translation itself accepts a null locale. The default is resolved here so every
		// property uses the same locale.
		Locale loLocale = poLocale == null ? Locale.getDefault() : poLocale;
		Iterator<String> loIt = poVersion.properties();
		while (loIt.hasNext())
		{
			String lSKey = loIt.next();
			if (lSKey != PROPERTY_RESOURCE_BUNDLE) // comparing the references
			{
				// Reads from the source and writes into the copy. The copy's map therefore changes
				// without disturbing the iterator over the source keys.
				String[] laSValue = poVersion.getTranslatedTextProperty(lSKey, loLocale);
				// A one-element result is stored as a String, so a single-entry String[] property
				// comes back as a String.
				if (laSValue.length == 1)
					loVersion.coProperties.put(lSKey, laSValue[0]);
				else
					loVersion.coProperties.put(lSKey, laSValue);
			}
		}
		
		// Removing the bundle key makes the copy count as already translated. Passing it back in
		// returns it unchanged.
		loVersion.coProperties.remove(PROPERTY_RESOURCE_BUNDLE);
		return loVersion;
	}

	/** For Version Descriptor Only
	 * 
	 */
	protected AbstractVersion()
	{
		super();
		this.coProperties = new HashMap<String, Object>(); 
	}
	
	/** Copying constructor
	 * 
	 * @param poModel
	 */
	protected AbstractVersion(final AbstractVersion poModel)
	{
		// The Version is duplicated, but the property map is copied shallowly, so array values
		// stay shared with the model.
		this.cSID = poModel.cSID;
		this.cSName = poModel.cSName;
		this.coProperties = new HashMap<String, Object>();
		this.coVersion = new Version(poModel.coVersion); 
		this.coProperties.putAll(poModel.coProperties);
	}
	
	/** Creates the version descriptor.
	 * @param pSID ID of the software described
	 * @param pSName Name of the software described
	 * @param poVersion Version of the software Described. 
	 */
	protected AbstractVersion(String pSID, String pSName, Version poVersion)
	{
		this.cSID = pSID;
		this.cSName = pSName;
		this.coVersion = poVersion;
		coProperties = new HashMap<String, Object>();		
	}

	public final String getID()
	{
		return cSID;
	}

	public final String getName()
	{
		return cSName;
	}

	public final Version getVersion()
	{
		return coVersion;
	}

	/** Retrieves a property. As standard properties (VERSION, VENDOR...) are elements of this class
	 *  Additional properties may be stored as a key/value pair.
	 *  
	 * @param pSKey the property key (case sensitive)
	 * @return the property value or null if there is no such property.
	 */
	public Object getProperty(String pSKey)
	{
		return coProperties.get(pSKey);
	}

	// helper
	
	/**Gets the value of a version entry property that may be either a key to a 
	 *  non-translated property in a resource bundle or the value of a regular property.
	 *  The value may be translated in the context of a
	 *  global set of resources (belonging to 'RESOURCE_BUNDLE' property). When a resource
	 *  indexed by a key is not found in this set, it is returned as is. To modify this behaviour,
	 *  derive from this class and override this methods.<Br>
	 * @param pSKey The property to fetch.
	 * @return The version property value.    
	 */	
	public String[] getTranslatedTextProperty(String pSKey)
	{
		return getTranslatedTextProperty(pSKey,Locale.getDefault());
	}

	/**
	 * Returns null for a missing key. Otherwise it always returns an array, one entry for a String
	 * value. A null locale uses ResourceBundle's default lookup. Keys missing from the bundle come
	 * back untranslated.
	 */
	public String[] getTranslatedTextProperty(String pSKey, Locale poLocale)
	{
		// fetches the property key
		Object loDescription = getProperty(pSKey);
		if (loDescription == null)
			return null;

		// no resource bundle, the value is returned as an array
		Object loResources = getProperty(PROPERTY_RESOURCE_BUNDLE);
		if (loResources == null)
		{
			if (loDescription instanceof String)
				return new String[]{ (String) loDescription};
			
			// Any value that is neither a String nor a String[] fails this cast.
			return (String[]) loDescription;
		}

		// internationalization is active				
		ResourceBundle loBundle;
		if (poLocale == null)
			loBundle = ResourceBundle.getBundle((String) loResources); // load property resource bundle
		else
			loBundle = ResourceBundle.getBundle((String) loResources, poLocale);

		// get key value and if not found return it as is
		if (loDescription instanceof String)// simple translation
		{
			try
			{
				return new String[]
				{ loBundle.getString((String) loDescription) };
			}
			catch (MissingResourceException leMissing)
			{
				return new String[]
				{ (String) loDescription };
			}
		}

		// multiple translations
		String[] laSDescriptions = (String[]) loDescription;
		String[] laSTranslatedDescriptions = new String[laSDescriptions.length];
		// Each slot is filled independently, so iterating from the end changes nothing in the
		// result.
		for (int i = laSDescriptions.length; i-->0; )
		{
			try
			{
				laSTranslatedDescriptions[i] = loBundle.getString(laSDescriptions[i]);
			}
			catch (MissingResourceException leMissing)
			{
				laSTranslatedDescriptions[i] =  laSDescriptions[i];
			}
		}
			
		return laSTranslatedDescriptions;
	}

	 /**Gets the value of a StringProperty (is expected to be). 
	  * 
	 * @param pSKey
	 * @return String
	 */
	public String getTranslatedStringProperty(String pSKey)
	{
		return getTranslatedStringProperty(pSKey, Locale.getDefault());
	}
	
	/**
	 * Same lookup as getTranslatedTextProperty, but only the first element of an array is used.
	 * Bundles come from ResourceBundleFactory here rather than from ResourceBundle directly.
	 */
	public String getTranslatedStringProperty(String pSKey, Locale poLocale)
	{
		// fetches the property key
		Object loDescription = getProperty(pSKey);
		if (loDescription == null)
		{
			return null;
		}

		// no resource bundle, the value (or its first element) is returned as is
		Object loResources = getProperty(PROPERTY_RESOURCE_BUNDLE);
		if (loResources == null)
		{
			if (loDescription instanceof String)
				return (String) loDescription;
			
			return ((String[]) loDescription)[0];
		}

		// internationalization is active				
		ResourceBundle loBundle;
		if (poLocale == null)
			loBundle = ResourceBundleFactory.getInstance().getBundle((String) loResources); // load property resource bundle
		else
			loBundle = ResourceBundleFactory.getInstance().getBundle((String) loResources, poLocale);

		// get key value and if not found return it as is
		if (loDescription instanceof String)// simple translation
		{
			try
			{
				return loBundle.getString((String) loDescription);
			}
			catch (MissingResourceException leMissing)
			{
				return (String) loDescription;
			}
		}

		// multiple translations
		String[] laSDescriptions = (String[]) loDescription;
		try
		{
			return loBundle.getString(laSDescriptions[0]);
		}
		catch (MissingResourceException leMissing)
		{
			return laSDescriptions[0];
		}
	}


	// descriptor protocol --------------------------------------------------------------------
	
	public Iterator<String> properties()
	{
		return coProperties.keySet().iterator();
	}
	
	/** Decoder for JarVersion descriptor files
	 * 
	 */
	private class VersionDescriptorDecoder extends ChainedHandler
	{
		private String cSPropertyKey;
		private final XMLObjectSAXDeserializer	coDeserializer = new XMLObjectSAXDeserializer(null);
		private boolean cbDeserializing;
		
		public VersionDescriptorDecoder()
		{
			// Shares the chain manager so the nested deserializer runs inside the same handler
			// chain.
			this.coDeserializer.setChainManager(this.coManager);
		}
		
		// SAX methods ----------------------------------------------------------------
		public void startDocument() throws SAXException
		{
			super.startDocument();
			
			cbDeserializing = false;			
		}

		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
		{
			if (cbDeserializing)
			{
				coDeserializer.startElement(uri, localName, qName, attributes);
			}			
			else if ("version-descriptor".equals(qName))
			{
				// A missing id or name aborts the parse. No partially identified descriptor is
				// produced.
				cSID = attributes.getValue("id");
				if (cSID == null)
					throw new SAXException("<version-descriptor> : id attribute required");
				
				cSName = attributes.getValue("name");
				if (cSName == null)
					throw new SAXException("<version-descriptor> : name attribute required");	
			}
			else if ("version".equals(qName))
			{
				// The version element is handed to Version's own handler. Because the start tag
				// has already been consumed here, it is replayed to that handler after
				// startDocument.
				coVersion = new Version();
				ChainedHandler loChainedHandler = (ChainedHandler) coVersion.fromXML();
				loChainedHandler.setChainManager(coManager);
				loChainedHandler.startDocument();
				loChainedHandler.startElement(uri, localName, qName, attributes);
			}
			else if ("property".equals(qName))
			{
				cSPropertyKey = attributes.getValue("name");
				if (cSPropertyKey == null)
					throw new SAXException("<property> : name attribute required");
				
				// Every event from here on goes to the deserializer until it signals that the
				// value is complete.
				cbDeserializing = true;				
				coDeserializer.startDocument();
			}
		}
		
		public void characters(char[] ch, int start, int length)
				throws SAXException
		{
			if (cbDeserializing)
			{
				coDeserializer.characters(ch, start, length);
			}			
		}
		
		public void endElement(String uri, String localName, String qName)
				throws SAXException
		{
			if (cbDeserializing){
				try{
					// The deserializer signals a finished object by throwing
					// SAXAbortParsingException. That is normal completion, not an error.
					coDeserializer.endElement(uri, localName, qName);
				}catch( SAXAbortParsingException leAbort )
				{
					// end of deserialization, ascending back to analyzing mode...
					cbDeserializing = false;
					try{
						coProperties.put(cSPropertyKey, coDeserializer.nextObject());
					}catch(IOException leIO)
					{
						throw new SAXException(leIO);
					}					
				}
			}else if (coManager != null && "version-descriptor".equals(qName))
			{
				// the descriptor element is closed, this handler is done
				this.endDocument();
			}	
		}
	}

	// RawXMLSerializable impl --------------------------------------------------------------------
	
	public ChainedHandler fromXML()
	{
		return new VersionDescriptorDecoder();		
	}
	
	/**
	 * Attributes are single-quoted, so escapeAttribute must encode apostrophes. Properties come
	 * out in HashMap order, so their order in the output is not stable.
	 */
	public void toXML(Writer poOutput) throws IOException
	{
		poOutput.write("<version-descriptor id='");
		poOutput.write(escapeAttribute(cSID));		
		poOutput.write("' name='");
		poOutput.write(escapeAttribute(cSName));		
		poOutput.write("'>");

		if (coVersion != null)
		{
			// version is encoded as a child entity
			coVersion.toXML(poOutput);
		}

		// open properties container
		poOutput.write("<properties>");
		
		XMLObjectStringSerializer loSerializer = new XMLObjectStringSerializer(null);
		loSerializer.setOutput(poOutput); // continue writing in the context of the current output

		// write properties
		Map.Entry<String, Object> loEntry;
		Iterator<Map.Entry<String, Object>> loIt = coProperties.entrySet().iterator();
		while (loIt.hasNext())
		{
			loEntry = loIt.next();	
			poOutput.write("<property name='");
			poOutput.write(escapeAttribute(loEntry.getKey()));
			poOutput.write("'>");
			loSerializer.serialize(loEntry.getValue());
			poOutput.write("</property>");
		}
		
		poOutput.write("</properties></version-descriptor>");
	}

	/** Escapes the characters that would break a single-quoted XML attribute value.
	 *  A null value is returned as is.
	 */
	private static String escapeAttribute(String pSValue)
	{
		if (pSValue == null)
			return null;
		StringBuilder loResult = new StringBuilder(pSValue.length());
		for (int i = 0; i < pSValue.length(); i++)
		{
			char lcChar = pSValue.charAt(i);
			switch (lcChar)
			{
				case '&': loResult.append("&amp;"); break;
				case '<': loResult.append("&lt;"); break;
				case '>': loResult.append("&gt;"); break;
				case '\'': loResult.append("&apos;"); break;
				case '"': loResult.append("&quot;"); break;
				default: loResult.append(lcChar);
			}
		}
		return loResult.toString();
	}

	// access report --------------------------------------------------------------------	
	public String toString()
	{
		// String.valueOf and append both print null as "null", so a descriptor with no id still
		// formats.
		return new StringBuilder(String.valueOf(cSID)).append(" (").append(cSName).append("), ").append(coVersion).append(", ").append(coProperties).toString();
	}

}
