package com.brasanix.vcore.serial;

/**
 * Codes used by the vCore binary format (see {@link VCoreBinaryDecoder}).
 *
 *
 */
public interface IVCoreBinaryCodes {

    /** End of a map or a collection (i.e. the current element has been fully decoded at this point). */
    public static byte OPCODE_END_OF_SEQUENCE = 0x00;


    /** Boolean. */
    public static byte OPCODE_BOOLEAN = (byte)0xA0;

    /** Byte. */
    public static byte OPCODE_BYTE = (byte)0xA1;

    /** Short. */
    public static byte OPCODE_SHORT = (byte)0xA2;

    /** Integer. */
    public static byte OPCODE_INT = (byte)0xA3;

    /** Long. */
    public static byte OPCODE_LONG = (byte)0xA4;

    /** Float. */
    public static byte OPCODE_FLOAT = (byte)0xA5;

    /** Double. */
    public static byte OPCODE_DOUBLE = (byte)0xA6;

    /** Char. */
    public static byte OPCODE_CHAR = (byte)0xA7;

    /** String. */
    public static byte OPCODE_STRING = (byte)0xB0;

    /** StringBuffer. */
    public static byte OPCODE_STRINGBUFFER = (byte)0xB1;

    /** StringBuilder. */
    public static byte OPCODE_STRINGBUILDER = (byte)0xB2;

    /** Byte array. */
    public static byte OPCODE_BYTE_ARRAY = (byte)0xB3;

    /** Array of references. */
    public static byte OPCODE_ARRAY = (byte)0xB4;


    /** Null pointer. */
    public static byte OPCODE_NULL = (byte)0xC0;

    /** Date. */
    public static byte OPCODE_DATE = (byte)0xC1;

    /** Number object (Byte, Short, Integer, Long, Float or Double). */
    public static byte OPCODE_NUMBER = (byte)0xC2;

    /** Object. */
    public static byte OPCODE_OBJECT = (byte)0xC3;

    /** Object, IExternalizable. */
    public static byte OPCODE_OBJECT_IEXTERNAL = (byte)0xC4;

    /** Object, ISerializable. */
    public static byte OPCODE_OBJECT_ISERIAL = (byte)0xC5;

    /** Collection. */
    public static byte OPCODE_COLLECTION = (byte)0xC6;

    /** Map. */
    public static byte OPCODE_MAP = (byte)0xC7;


    /** Throwable. */
    public static byte OPCODE_THROW = (byte)0xC8;
}
