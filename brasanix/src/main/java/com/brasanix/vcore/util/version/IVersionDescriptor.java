package com.brasanix.vcore.util.version;

/** Standard interface for version descriptors, i.e. objects that describe the version of
 * a given entity. 
 */
public interface IVersionDescriptor extends StandardProperties
{
	public String getID();
	public String getName();
	public Version getVersion();
	/**
	 * Keys are case sensitive, and null means there is no such property.
	 */
	public Object getProperty(String pSKey);
}
