package com.brasanix.vcore.util.version;

import com.brasanix.vcore.io.ResourceResolver;
import com.brasanix.vcore.xml.sax.DefaultChainedHandlersManager;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/** A class that describes the version of a library packaged as a jar file.
 *    
 * @see #getProperty(String)
 * @see #getTranslatedStringProperty(String, Locale)
 * @see StandardProperties
 */
public class JarVersion extends AbstractVersion
{
	public static final String PROPERTY_JAR_SOURCE = "JAR_SOURCE";
		         
	/**
	 * Registry keyed by descriptor ID. When two descriptors share an ID, the one read last
	 * replaces the earlier one.
	 */
	private static final Map<String, IVersionDescriptor> coVersions = new HashMap<String, IVersionDescriptor>();
	
	/** Rescans all the jardescriptor.xml files available and loads them.
	 */
	public static void rescanVersions()
	{
		// Cleared first, so descriptors that have disappeared are dropped. Files that fail to open
		// or parse are skipped without notice.
		coVersions.clear();
		
		try{
			// getResources returns every copy of the descriptor visible to the context class
			// loader, one per jar.
			Enumeration<?> loEnumeration = Thread.currentThread().getContextClassLoader().getResources("META-INF/version/jardescriptor.xml");
			while (loEnumeration.hasMoreElements())
			{
				URL loNextURL = (URL) loEnumeration.nextElement();
				try{
					JarVersion loVersion = new JarVersion(loNextURL.toString());
					coVersions.put(loVersion.getID(), loVersion);				
				}catch(IOException e){
				}catch( ParserConfigurationException e )
				{
				}catch( SAXException e )
				{
				}
			}
		}catch(IOException e){		
		}
	}

	/** Gets the version descriptor that matches exactly the requested library ID.
	 *  
	 *  @param pSLibraryID The library identifier. 
	 *  @return JarVersion
	 */
	public static JarVersion getVersion(final String pSLibraryID)
	{
		// The scan is lazy. If no descriptor is found, the map stays empty and every call scans
		// again.
		if (coVersions.isEmpty())
		{
			rescanVersions();
		}
		
		return (JarVersion) coVersions.get(pSLibraryID);
	}

	/** Gets all the versions available for this product as a collection.
	 * 
	 * @return the set of all <code>IVersionDescriptor</code> available.
	 */
	public static Iterator<IVersionDescriptor> getVersions()
	{
		if (coVersions.isEmpty())
		{
			rescanVersions();
		}

		// Iterates the live registry, so a rescan while it is in use affects the iterator.
		return coVersions.values().iterator();
	}

	/** Gets all the versions available for this product as a list. The
	 *  list is a snapshot of the versions currently loaded.
	 * 
	 * @return list
	 */
	public static List<IVersionDescriptor> getVersionsList()
	{
		if (coVersions.isEmpty())
		{
			rescanVersions();
		}

		return new ArrayList<IVersionDescriptor>(coVersions.values());
	}

	
	/** For Version Descriptor Only
	 * 
	 */
	JarVersion()
	{
		super();
	}
	
	/** Copying constructor
	 * 
	 * @param poModel
	 */
	protected JarVersion(AbstractVersion poVersion)
	{
		super(poVersion);
	}

    /** Builds a new version descriptor for a library from its descriptor file.
	 * 
	 * @param pSDescriptorFile The URL of the descriptor resource, possibly embedded in a jar file 
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	private JarVersion(final String pSDescriptorFile) throws ParserConfigurationException, SAXException, IOException
	{
		super();
		
		if (pSDescriptorFile.startsWith("jar:"))
		{
			// Keeps the jar's own URL, for example jar:file:/lib/a.jar!/META-INF/... gives
			// file:/lib/a.jar.
			coProperties.put(PROPERTY_JAR_SOURCE, pSDescriptorFile.substring(4,pSDescriptorFile.indexOf('!')));
		}
		
		SAXParserFactory loFactory = SAXParserFactory.newInstance();
		// External entities are turned off so a descriptor cannot make the parser read other
		// resources.
		loFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		loFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// The handler from fromXML() fills this instance's id, name, version and properties.
		loFactory.newSAXParser().parse(ResourceResolver.getInstance().openResourceStream(pSDescriptorFile), 
					new DefaultChainedHandlersManager(this.fromXML()));       				
	}
	
}
