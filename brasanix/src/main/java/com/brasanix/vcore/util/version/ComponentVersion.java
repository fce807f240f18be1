package com.brasanix.vcore.util.version;

import java.util.Map;

/** A greatly simplified version descriptor for all entities embedded in a larger one and does
 *  not justify a standalone resource or data. It supports the same logic as JarVersion or 
 *  SoftwareVersion, but is minimal.<br>  
 *  
 */
public class ComponentVersion extends AbstractVersion
{
	/* Key of the property holding the name of the plugin which provided the component. */
	public static final String PROPERTY_PLUGIN_NAME		= "PLUGIN_NAME"; 

	/** Management only
	 * 
	 */
	ComponentVersion()
	{
		super();
	}

	/** Copying constructor
	 * 
	 * @param poModel
	 */
	protected ComponentVersion(AbstractVersion poModel)
	{
		super(poModel);
	}

	/** Creates a new version descriptor.
	 * @param pSComponentID ID of the software described.
	 * @param pSComponentName Name of the software described
	 * @param poVersion Version of the software Described. 
	 */
	public ComponentVersion(String pSComponentID, String pSComponentName, Version poVersion)
	{
		super(pSComponentID, pSComponentName, poVersion);
	}

	/** Creates a new version descriptor. Additional infos are copied in to the already existing property map.
	 * @param pSComponentID ID of the software described.
	 * @param pSComponentName Name of the software described
	 * @param poVersion Version of the software Described. 
	 * @param poInfos Additional properties.
	 */
	public ComponentVersion(String pSComponentID, String pSComponentName, Version poVersion, Map<String, Object> poInfos)
	{
		super(pSComponentID, pSComponentName, poVersion);
		// Entries are copied, so later changes to poInfos do not reach this descriptor. A null map
		// throws NullPointerException.
		this.coProperties.putAll(poInfos);
	}

	// Accessors ---------------------------------------------------------

	/** Makes an internal reference to the plugin which provided the
	 *  resource.
	 * 
	 *  @param pSName
	 */
	public void setPluginName(final String pSName)
	{
		// A null name is stored as a null value, which getProperty reports the same as an absent
		// property.
		coProperties.put(PROPERTY_PLUGIN_NAME, pSName);
	}

}
