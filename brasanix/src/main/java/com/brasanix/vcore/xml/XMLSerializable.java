package com.brasanix.vcore.xml;

/**
 * Same interface as <code>Serializable</code>, but dedicated to XML streams.
 */
public interface XMLSerializable
{
}
