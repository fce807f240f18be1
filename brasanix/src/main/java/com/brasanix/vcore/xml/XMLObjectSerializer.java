package com.brasanix.vcore.xml;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 *
 * <div>Title      : XMLObjectSerializer</div>
 * <div>Description: Define the basic methods to perform serialization of
 * objects</div>
 *
 */
public interface XMLObjectSerializer {

    /**
     * Optimizes the serialization of the object.
     * @param pbOptimize is the serialization to be optimized ?
     */
    public void setOptimized(boolean pbOptimize);

    /**
     * Is the serializer optimized ?
     * @return the optimization status of the serializer.
     */
    public boolean isOptimized();

    /**
     * Serializes an XML header.
     * @throws Exception if an error occured
     */
    public void serializeXMLHeader() throws Exception;
    
    /**
     * Serializes an XML header.
     * @param pSCharset Charset to use
     * @throws Exception if an error occured
     */
    public void serializeXMLHeader(String pSCharset) throws Exception;

    /**
     * Serializes a booolean.
     * @param pbValue boolean
     * @throws Exception if an error occured
     */
    public void serialize(boolean pbValue) throws Exception;

    /**
     * Serializes a signed byte.
     * @param pyValue byte
     * @throws Exception if an error occured
     */
    public void serialize(byte pyValue) throws Exception;

    /**
     * Serializes a signed short.
     * @param psValue short
     * @throws Exception if an error occured
     */
    public void serialize(short psValue) throws Exception;

    /**
     * Serializes a signed integer.
     * @param piValue integer
     * @throws Exception if an error occured
     */
    public void serialize(int piValue) throws Exception;

    /**
     * Serializes a signed long.
     * @param plValue long
     * @throws Exception if an error occured
     */
    public void serialize(long plValue) throws Exception;

    /**
     * Serializes a signed 32 bits float.
     * @param pfValue float
     * @throws Exception if an error occured
     */
    public void serialize(float pfValue) throws Exception;

    /**
     * Serializes a signed 64 bits float.
     * @param pdValue double
     * @throws Exception if an error occured
     */
    public void serialize(double pdValue) throws Exception;

    /**
     * Serializes a character.
     * @param pcValue character
     * @throws Exception if an error occured
     */
    public void serialize(char pcValue) throws Exception;

    /**
     * Serializes a generic object.
     * @param poObject generic object
     * @throws Exception if an error occured
     */
    public void serialize(Object poObject) throws Exception;
    
    /**
     * Serializes a date.
     * @param poDate date
     * @throws Exception if an error occured
     */
    public void serialize(Date poDate) throws Exception;

    /**
     * Serializes a Collection.
     * @param poCollection collection
     * @throws Exception if an error occured
     */
    public void serialize(Collection<?> poCollection) throws Exception;

    /**
     * Serializes a Map.
     * @param poMap map
     * @throws Exception if an error occured
     */
    public void serialize(Map<?, ?> poMap) throws Exception;

    /**
     * Serializes a Throwable.
     * @param poThrowable throwable
     * @throws Exception if an error occured
     */
    public void serialize(Throwable poThrowable) throws Exception;
    
    /**
     * Serializes a raw string.
     * @param pSXML XML Code
     * @throws Exception if an error occured
     */
    public void serializeRaw(String pSXML) throws Exception;

    /**
     * Serializes a raw string.
     * @param pSXML XML Code
     * @throws Exception if an error occured
     */
    public void serializeRaw(StringBuffer pSXML) throws Exception;

    /**
     * Serializes a binary chunk
     * @param payBytes binary data
     * @throws Exception if an error occured
     */
    public void serializeBinary(final byte[] payBytes) throws Exception;
}
