package com.brasanix.vcore.util.version;

/** A group of properties that are supposed to be known by most (or even any)
 * 	version descriptor. You may not use all of them. Additional custom properties
 *  can be stored in the property table.
 *  
 *  These property names must not be used directly, as future
 *  implementations may not store them as a <code>String</code> key. Please
 *  use accessors of the real version class whenever possible. 
 *  
 * @see IVersionDescriptor
 */
public interface StandardProperties
{		
	/** Base name of the resource bundle used to translate the
	 *  property values.
	 */
	String PROPERTY_RESOURCE_BUNDLE 		= "RESOURCE_BUNDLE";

	/** Artist/producer */
	String PROPERTY_VENDOR_NAME				= "VENDOR_NAME"; 

	/** Coder and other people contributing in some way to the code. */
	String PROPERTY_AUTHORS				= "AUTHORS";
	
	/** A set of icon locations (java.net.URL[]) useful for an about box. */
	String PROPERTY_ICONS					= "ICONS";
	
	/** A 5 words slogan for this software, e.g. "Absolute Graphical Supremacy" */
	String PROPERTY_DESCRIPTION_SHORT		= "DESCRIPTION_SHORT";
	
	/** A 50 words self promoting description */
	String PROPERTY_DESCRIPTION			= "DESCRIPTION";
	
	/** A 2 lines copyright notice, to be displayed on an about box. */
	String PROPERTY_COPYRIGHT_SHORT		= "COPYRIGHT_SHORT"; 
	
	/** The full copyright notice. */
	String PROPERTY_COPYRIGHT				= "COPYRIGHT"; 
}
