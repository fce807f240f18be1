package com.brasanix.vcore.util.version;

import com.brasanix.vcore.resources.Resources;

import java.awt.Image;
import java.awt.MediaTracker;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

/** A class that describes the version of a specific software entity.<br/>
 *
 *  SoftwareVersion and its descendants provide basic support to internationalization. To activate
 *  this feature, set the StandardProperties.PROPERTY_RESOURCE_BUNDLE property with a bundle basename
 *  which contains the list of keys to translate. Then  rely on the getTranslatedXXXX() methods to
 *  retrieve a"pre-translated" property. <br/>
 *    
 * @see #getProperty(String)
 * @see #getTranslatedStringProperty(String, Locale)
 * @see StandardProperties
 */
public class SoftwareVersion extends AbstractVersion
{
	/**
	 * Built on the first call to getIcons and reused afterwards.
	 */
	private ArrayList<Image> coIcons;
	
	/** For Version Descriptor Only
	 * 
	 */
	public SoftwareVersion()
	{
		// Gives an empty ID and name with version 1.0.0.0.
		this("","",new Version(new int[]{1,0,0,0}));
	}

	/** Creates a version descriptor with only the ID, the name and an initial version "1.0.0.0".
	 * @param pSSoftwareID ID of the software described
	 * @param pSSoftwareName Name of the software described
	 */
	public SoftwareVersion(final String pSSoftwareID, final String pSSoftwareName)
	{
		this(pSSoftwareID, pSSoftwareName, new Version(new int[]{1,0,0,0}));
	}

	/** Creates a version descriptor with ID, name and version.
	 * @param pSSoftwareID ID of the software described
	 * @param pSSoftwareName Name of the software described
	 * @param poVersion Version of the software Described. 
	 */
	public SoftwareVersion(final String pSSoftwareID, final String pSSoftwareName, final Version poVersion)
	{
		super(pSSoftwareID, pSSoftwareName, poVersion);
	}

	/** Creates a version descriptor with additional properties.
	 * @param pSSoftwareID ID of the software described
	 * @param pSSoftwareName Name of the software described
	 * @param poVersion Version of the software Described. 
	 * @param poInfos Additional properties.
	 */
	public SoftwareVersion(final String pSSoftwareID, final String pSSoftwareName, final Version poVersion, final Map<String, Object> poInfos)
	{
		super(pSSoftwareID, pSSoftwareName, poVersion);
		this.coProperties.putAll(poInfos);
	}

	/** Creates a version descriptor with ID, name and a version without build number.
	 * @param pSSoftwareID ID of the software described
	 * @param pSSoftwareName Name of the software described
	 * @param paiVersionNumbers Version numbers, in the order (System,Major,Minor,Micro) of the software Described. 
	 */
	public SoftwareVersion(final String pSSoftwareID, final String pSSoftwareName, final int[] paiVersionNumbers)
	{
		this(pSSoftwareID, pSSoftwareName, new Version(paiVersionNumbers));
	}

	/** Creates a version descriptor with ID, name and a version with a build number.
	 * @param pSSoftwareID ID of the software described
	 * @param pSSoftwareName Name of the software described
	 * @param paiVersionNumbers Version numbers, in the order (System,Major,Minor,Micro) of the software Described.
	 * @param piBuildNumber 
	 */
	public SoftwareVersion(String pSSoftwareID, String pSSoftwareName, int[] paiVersionNumbers, int piBuildNumber)
	{
		super(pSSoftwareID, pSSoftwareName, new Version(paiVersionNumbers,piBuildNumber));
	}

	/**
	 * @param paoInfos an array of pre-defined entries: index 0 is the ID, 1 the name, 2 the version
	 * numbers, 3 the build, 4 the description, 5 the authors and 8 the short copyright. Other entries are ignored.
	 * If an entry is null, the corresponding property is ignored.
	 * A null version array means a version 1.0.0.0.
	 * The build is an Integer. A null number means a build of -1.
	 *  
	 * @see SoftwareVersion#SoftwareVersion(String, String, Version, Map)
	 */	
	public SoftwareVersion(final Object[] paoInfos)
	{
		// ID, Name, Versions
		super((String) paoInfos[0],(String) paoInfos[1],
				new Version(paoInfos[2] == null ? new int[]{1,0,0,0} : (int[]) paoInfos[2],
							paoInfos[3] == null ? -1 :((Integer) paoInfos[3]).intValue()));
		
		if (paoInfos[4] != null) coProperties.put(PROPERTY_DESCRIPTION, paoInfos[4]);
		if (paoInfos[5] != null) coProperties.put(PROPERTY_AUTHORS, paoInfos[5]);
		if (paoInfos[8] != null) coProperties.put(PROPERTY_COPYRIGHT_SHORT, paoInfos[8]);
	}

	/** Copying constructor
	 * 
	 * @param poModel
	 */
	public SoftwareVersion(SoftwareVersion poModel)
	{
		super(poModel);
	}
	
	/** Copying constructor
	 * 
	 * @param poModel
	 */
	protected SoftwareVersion(AbstractVersion poModel)
	{
		super(poModel);
	}

	// Accessors ---------------------------------------------------------

	public List<? extends Image> getIcons()
	{	
		// A missing ICONS property returns null and is not cached, so it is looked up again on the
		// next call.
		if (coIcons == null)
		{
			URL[] laoURLs;
			// The property must hold a URL[]. Any other type fails the cast.
			laoURLs = (URL[]) getProperty(PROPERTY_ICONS);
			if (laoURLs == null)
				return null;
		
			ImageIcon[] laoIcons = new ImageIcon[laoURLs.length];
			for (int i = 0; i < laoURLs.length; i++)
				laoIcons[i] = new ImageIcon(laoURLs[i]);
		
			ArrayList<Image> loList = new ArrayList<Image>();
			for (int i = 0; i < laoIcons.length; i++)
			{
				// Blocks the caller, polling every 50 ms, until each image has stopped loading.
				// Images that end in error or abort are left out of the list.
				while (laoIcons[i].getImageLoadStatus() == MediaTracker.LOADING)
					try{	Thread.sleep(50); }catch(InterruptedException e){};
				if (laoIcons[i].getImageLoadStatus() == MediaTracker.COMPLETE)
					loList.add(laoIcons[i].getImage());
			}
			coIcons = loList;
		}
		// The cached list itself is returned, so every caller sees the same instance.
		return coIcons;
	}
	
	// Output ---------------------------------------------------------------

	public String toString()
	{
		StringBuffer lSResult = new StringBuffer();
		
		lSResult.append("Software #").append(cSID).append(" [").append(cSName).append("]\n");
		lSResult.append(Resources.getString(SoftwareVersion.class,"version")) .append( " ").append(getVersion()).append('\n');
		lSResult.append(getTranslatedStringProperty(PROPERTY_DESCRIPTION_SHORT)).append('\n');
		lSResult.append(getTranslatedStringProperty(PROPERTY_COPYRIGHT_SHORT));
		return lSResult.toString();
	}

}
