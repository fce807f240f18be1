package com.brasanix.vcore.serial;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * <p>
 * Generic interface, part of the vCore's serialization mechanisms, that is used to distinguish different kind of
 * objects using the IVCoreBinaryCodes interface. The unknown object will automatically be serialized according to its
 * actual type (or class). Usually, it's values go from a primitive type up to a simple Object.
 * </p>
 * <p>
 * Any encoder that fits with the internal codes must thus use <code>T</code> for representing its output (e.g. a file, a
 * string, etc.). There is no unique way to sequentially waste data inside an opened stream, so getting the current
 * encoding target may become handy.
 * </p>
 * <p>
 * Although the interface provides utility methods for supporting the vCore serialization mechanism, it is up to
 * sub-implementations to effectively implement these methods Attention must be paid to addressing default methods.
 * </p>
 * <p>
 * This interface can handle Strings and thus can do that either in UTF-8, UTF-16 or ISO-Latin1.
 * </p>
 * <br><br>
 * <b>UTF-8</b> : Variable length encoding, for which any ASCII character requires a single byte and other characters
 * take more.<br>
 * <b>UTF-16</b> : Variable length encoding, with the particularity that any ASCII character takes 2 bytes on the stream
 * because it is stored this way inside Java. It is a trivial process to convert back that data into UTF-8.<br>
 * <b>ISO-Latin1</b> : Similar to UTF-16 except that it can't handle double byte characters. Thus, the format
 * is somehow smaller, although dangerous if the data was not Latin1 compliant.
 *
 */
public interface IObjectEncoder<T> extends ISerialTool {

    /**
     * Sets the encoding destination.
     *
     * @param poOutput The external output the data will be sent to later on
     * @throws SerialException In case the connection could not be successfully established
     */
    public void connect(final T poOutput) throws SerialException;

    /**
     * Gets the connected output, if any.
     *
     * @return The output connected to the encoder, <code>null</code> if nothing is connected
     */
    public T getOutput();

    /**
     * Encodes the boolean.
     *
     * @param pbValue The boolean value
     * @throws SerialException If something wrong occurs
     */
    public void encode(final boolean pbValue) throws SerialException;

    /**
     * Encodes the byte.
     *
     * @param poValue The byte value
     * @throws SerialException If something wrong occurs
     */
    public void encode(final byte poValue) throws SerialException;

    /**
     * Encodes the short.
     *
     * @param poValue The short value
     * @throws SerialException If something wrong occurs
     */
    public void encode(final short poValue) throws SerialException;

    /**
     * Encodes the int.
     *
     * @param poValue The int value
     * @throws SerialException If something wrong occurs
     */
    public void encode(final int poValue) throws SerialException;

    /**
     * Encodes the long.
     *
     * @param poValue The long value
     * @throws SerialException If something wrong occurs
     */
    public void encode(final long poValue) throws SerialException;

    /**
     * Encodes the float.
     *
     * @param poValue The float value
     * @throws SerialException If something wrong occurs
     */
    public void encode(final float poValue) throws SerialException;

    /**
     * Encodes the double.
     *
     * @param poValue The double value
     * @throws SerialException If something wrong occurs
     */
    public void encode(final double poValue) throws SerialException;

    /**
     * Encodes the character, using the proper Unicode encoding.
     *
     * @param pcValue The character to encode
     * @throws SerialException If something wrong occurs
     */
    public void encode(final char pcValue) throws SerialException;

    /**
     * Encodes any kind of object.
     *
     * @param poValue The object to encode
     * @throws SerialException If something wrong occurs
     */
    public void encode(final Object poValue) throws SerialException;

    /**
     * Encodes a char sequence.
     *
     * @param poValue The data to be encoded as a serial value
     * @throws SerialException If there is a problem encoding this object
     */
    public void encode(final CharSequence poValue) throws SerialException;

    /**
     * Encodes a Date.
     *
     * @param poValue The date to be encoded as a serial value
     * @throws SerialException If there is a problem encoding this object
     */
    public void encode(final Date poValue) throws SerialException;

    /**
     * Encodes a list of objects.
     *
     * @param poValue The list of objects to encode
     * @throws SerialException If something wrong occurs
     */
    public void encode(final Collection<?> poValue) throws SerialException;

    /**
     * Encodes a map of objects.
     *
     * @param poValue The map of objects to encode
     * @throws SerialException If something wrong occurs
     */
    public void encode(final Map<?,?> poValue) throws SerialException;

    /**
     * Encodes a Throwable, and the linked elements to it.
     *
     * @param poThrowable The throwable object to encode, as well as its attributes and stack trace
     * @throws SerialException If something wrong occurs
     */
    public void encode(final Throwable poThrowable) throws SerialException;

    /**
     * Shortcut for {@link #encode(byte[], int, int)}, which simplifies development.
     *
     * @param paoValue The value to encode
     * @throws SerialException In case encoding went wrong
     */
    public void encode(final byte[] paoValue) throws SerialException;

    /**
     * Encodes bytes to the stream.
     *
     * @param paoValue The value to encode
     * @param piOffset The starting index of the encoding
     * @param piLength The length of the data to encode
     * @throws SerialException In case encoding went wrong
     */
    public void encode(final byte[] paoValue, final int piOffset, final int piLength) throws SerialException;

}
