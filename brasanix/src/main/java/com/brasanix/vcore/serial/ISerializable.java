package com.brasanix.vcore.serial;

/**
 * Class that are able to handle themselves for serialization AND deserialization
 * should implement this interface.
 * <br><br>
 * <b>NOTE:</b> implementations of this class should NOT try to directly define {@link java.io.Serializable},
 * except if there are some known rules that ensures this will be handled properly by the serialization...
 * 
 *
 */
public interface ISerializable {

}
