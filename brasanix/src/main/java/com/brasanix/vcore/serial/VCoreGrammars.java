package com.brasanix.vcore.serial;

/**
 * Provides grammar definitions for the
 * VCore XML serialization format.
 */
public interface VCoreGrammars {

  /** All XML tags grammars. */
  final String[][] GRAMMARS_TAG = {
    { // standard grammar
      "bool",
      "byte",
      "short",
      "int",
      "long",
      "float",
      "double",
      "char",
      "str",
      "num",
      "obj",
      "null",
      "date",
      "coll",
      "map",
      "pair",
      "key",
      "val",
      "bin",
      "strbfr",
      "strbld",
      "throw",
      "stack",
      "throw-frame",
      "array",
      "raw",
      "fld",
      "ser",
      /* exception message tag */
      "message",
      }, { // abbreviated grammar
      "b",
      "y",
      "s",
      "i",
      "l",
      "f",
      "d",
      "c",
      "st",
      "n",
      "o",
      "nl",
      "dt",
      "cl",
      "m",
      "p",
      "k",
      "v",
      "bn",
      "sf",
      "sb",
      "t",
      "sk",
      "tf",
      "a",
      "r",
      "fl",
      "sr",
      "mg",
      }
  };

  /** All XML attributes grammars. */
  final String[][] GRAMMARS_ATTRIBUTE = {
    { // standard grammar
      "val",
      "cls",
      "enc",
      "msg",
      "native",
      "file",
      "line",
      "method",
      "len",
      "name",
      }, { // abbreviated grammar
      "v",
      "c",
      "e",
      "m",
      "n",
      "f",
      "l",
      "m",
      "l",
      "n",
      }
  };

  /** Attribute value index constant. */
  int ATTRIBUTE_VALUE = 0;

  /** Attribute class index constant. */
  int ATTRIBUTE_CLASS = 1;

  /** Attribute encoding index constant. */
  int ATTRIBUTE_ENCODING = 2;

  /** Attribute message index constant. */
  int ATTRIBUTE_MSG = 3;

  /** Attribute native index constant. */
  int ATTRIBUTE_NATIVE = 4;

  /** Attribute file index constant. */
  int ATTRIBUTE_FILE = 5;

  /** Attribute line index constant. */
  int ATTRIBUTE_LINE = 6;

  /** Attribute method index constant. */
  int ATTRIBUTE_METHOD = 7;

  /** Attribute length index constant. */
  int ATTRIBUTE_LENGTH = 8;

  /** Attribute name index constant. */
  int ATTRIBUTE_NAME = 9;

  /** Primitive boolean tag index constant. */
  int TAG_PRIMITIVE_BOOL = 0;

  /** Primitive byte tag index constant. */
  int TAG_PRIMITIVE_BYTE = 1;

  /** Primitive short tag index constant. */
  int TAG_PRIMITIVE_SHORT = 2;

  /** Primitive int tag index constant. */
  int TAG_PRIMITIVE_INT = 3;

  /** Primitive long tag index constant. */
  int TAG_PRIMITIVE_LONG = 4;

  /** Primitive float tag index constant. */
  int TAG_PRIMITIVE_FLOAT = 5;

  /** Primitive double tag index constant. */
  int TAG_PRIMITIVE_DOUBLE = 6;

  /** Primitive char tag index constant. */
  int TAG_PRIMITIVE_CHAR = 7;

  /** String tag index constant. */
  int TAG_STRING = 8;

  /** Number tag index constant. */
  int TAG_NUMBER = 9;

  /** Object tag index constant. */
  int TAG_OBJECT = 10;

  /** Null tag index constant. */
  int TAG_NULL = 11;

  /** Date tag index constant. */
  int TAG_DATE = 12;

  /** Collection tag index constant. */
  int TAG_COLLECTION = 13;

  /** Map tag index constant. */
  int TAG_MAP = 14;

  /** Map Pair tag index constant. */
  int TAG_MAP_PAIR = 15;

  /** Map Key tag index constant. */
  int TAG_MAP_KEY = 16;

  /** Map Value tag index constant. */
  int TAG_MAP_VALUE = 17;

  /** Binary tag index constant. */
  int TAG_BINARY = 18;

  /** StringBuffer tag index constant. */
  int TAG_STRINGBUFFER = 19;

  /** StringBuilder tag index constant. */
  int TAG_STRINGBUILDER = 20;

  /** Throwable tag index constant. */
  int TAG_THROWABLE = 21;

  /** Throwable Stack tag index constant. */
  int TAG_THROWABLE_STACK = 22;

  /** Throwable Frame tag index constant. */
  int TAG_THROWABLE_FRAME = 23;

  /** Array tag index constant. */
  int TAG_ARRAY = 24;

  /** Raw data tag index constant. */
  int TAG_RAW = 25;

  /** Class field tag index constant. */
  int TAG_FIELD = 26;

  /** Java Serialized object tag index constant. */
  int TAG_JAVA_SERIALIZE = 27;

  /** Exception Error Message tag index constant... */
  int TAG_THROWABLE_MSG = 28;

}
