/*
 * Rebuilds Java values from a DOM tree where each element's name says what kind of value it holds.
 * Scalar tags carry their value in attribute item(0). Container tags hold child elements that are
 * decoded recursively, and tags such as "obj", "raw", "num", "strobj", "array" and "throw" name a
 * class to load and build. A caller sets the start with setFirstNode; each nextObject call then
 * decodes the element at or after the cursor and moves the cursor past it, so successive calls
 * walk the top-level siblings in document order. The cursor coNode is the only state kept between
 * calls; getNextTag skips non-element nodes wherever siblings are walked.
 */
package com.brasanix.vcore.xml;

import com.brasanix.vcore.util.Base64;
import com.brasanix.vcore.util.StackTraceFactory;
import com.brasanix.vcore.xml.parsers.DOMToSAXConverter;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Provides a deserializer to read a Java object structure from a DOM structure.
 */
public class XMLObjectDOMDeserializer implements XMLObjectDeserializer {
  /**
   * Signature of methods taking nothing.
   */
  private static final Class<?>[] caoEmptyMethodSignature = new Class<?>[]{};

  /**
   * Signature of methods taking a String.
   */
  private static final Class<?>[] caoOneStringMethodSignature = new Class<?>[]{String.class};

  /**
   * Defines the empty argument array.
   */
  private static final Object[] caoEmptyArgsSignature = new Object[]{};

  /**
   * Current node of the node list.
   */
  private Node coNode;

  /**
   * Sets the first node of the deserializer.
   *
   * @param poNode Node to parse.
   */
  public void setFirstNode(final Node poNode) {
    // A Document is not itself a value tag, so decoding starts at its first child; any leading
    // non-element child is skipped later by getNextTag.
    if (poNode instanceof Document) {
      this.coNode = poNode.getFirstChild();
    } else {
      this.coNode = poNode;
    }
  }

  /**
   * Clears the current node list.
   */
  public void clear() {
    // With no cursor left, setFirstNode must be called again before the next nextObject.
    this.coNode = null;
  }

  /**
   * {@inheritDoc}
   */
  public Object nextObject() throws IOException, SAXException {
    Object loObject;

    // coNode may point at whitespace or another non-element node, because decodeObject finds the
    // first element at or after it itself.
    loObject = decodeObject(this.coNode);
    // The cursor moves on from the element actually decoded, not from coNode, so any text nodes
    // before it are passed over too; after the last element it becomes null or trailing
    // non-element nodes.
    this.coNode = getNextTag(this.coNode).getNextSibling();

    return loObject;
  }

  /**
   * Retrieves an object from the deserializer.
   *
   * @param poNode Node containing the object.
   * @return Read object.
   * @throws SAXException Couldn't decode the node.
   */
  private Object decodeObject(final Node poNode) throws SAXException {
    Element loNode;
    String lSNodeName;

    // Any node position is accepted: the first element at or after it is decoded, and its name
    // picks one of the branches below, tested in order; an unknown name reaches the final
    // exception.
    loNode = getNextTag(poNode);
    lSNodeName = loNode.getNodeName();

    // Decoding Strings
    if ("str".equals(lSNodeName)) {
      return getText(loNode);
    }

    // Decoding Integers
    if ("int".equals(lSNodeName)) {
      // Scalar tags read attribute item(0) whatever its name, so the value must be the element's
      // only attribute; e.g. an int element whose single attribute is 42 yields Integer 42, while
      // malformed text throws NumberFormatException unwrapped.
      return new Integer(loNode.getAttributes().item(0).getNodeValue());
    }

    // Decoding Doubles
    if ("double".equals(lSNodeName)) {
      return new Double(loNode.getAttributes().item(0).getNodeValue());
    }

    // Decoding Booleans
    if ("bool".equals(lSNodeName)) {
      // Boolean.valueOf gives true only for "true" in any letter case; any other text, such as
      // "yes", gives false.
      return Boolean.valueOf(loNode.getAttributes().item(0).getNodeValue());
    }

    // Decoding Longs
    if ("long".equals(lSNodeName)) {
      return new Long(loNode.getAttributes().item(0).getNodeValue());
    }

    // Decoding Maps
    if ("map".equals(lSNodeName)) {
      NamedNodeMap loAttrs;
      Node loClassNode;
      Object loMap;

      loAttrs = loNode.getAttributes();
      // An optional attribute names the Map class to build; with no attribute at all a HashMap is
      // used.
      loClassNode = loAttrs.item(0);

      if (loClassNode == null) {
        loMap = new HashMap<Object, Object>();
      } else {
        try {
          Constructor<?> loConstructorMap;
          // The class is loaded without being initialized, through this class's loader; a name
          // that is not a Map makes asSubclass throw ClassCastException, which the generic catch
          // below turns into a HashMap.
          loConstructorMap = Class.forName(loClassNode.getNodeValue(), false, XMLObjectDOMDeserializer.class.getClassLoader()).asSubclass(Map.class).
              getDeclaredConstructor(caoEmptyMethodSignature);
          // Allows non-public no-argument constructors to be used.
          loConstructorMap.setAccessible(true);
          loMap = loConstructorMap.newInstance(null);
        } catch (ClassNotFoundException leNotFound) {
          throw new SAXException(leNotFound);
        } catch (Exception lePb) {
          // Any failure other than an unknown class, such as no no-argument constructor or an
          // abstract class, falls back to HashMap, so the result's type can differ from the named
          // one.
          loMap = new HashMap<Object, Object>();
        }
      }

      Map<Object, Object> loMapObject;
      Node loKey;
      Node loValue;
      Node loPair;

      loMapObject = (Map<Object, Object>) loMap;
      // Each child element is one pair: its first child element wraps the encoded key and the next
      // wraps the encoded value; the wrapper element names are not checked, only their positions.
      loPair = getNextTag(loNode.getFirstChild());

      while (loPair != null) {
        loKey = getNextTag(loPair.getFirstChild());
        loValue = getNextTag(loKey.getNextSibling());

        // Keys and values are decoded recursively, so nested maps or any other tag may appear; a
        // repeated key replaces the earlier value, as Map.put does.
        loMapObject.put(decodeObject(getNextTag(loKey.getFirstChild())),
            decodeObject(getNextTag(loValue.getFirstChild())));

        loPair = getNextTag(loPair.getNextSibling());
      }

      return loMap;
    }

    // Decoding Collections
    if ("coll".equals(lSNodeName)) {
      NamedNodeMap loAttrs;
      Node loClassNode;
      Object loCollection;

      loAttrs = loNode.getAttributes();
      loClassNode = loAttrs.item(0);

      if (loClassNode == null) {
        loCollection = new ArrayList<Object>();
      } else {
        Class<?> loClass;

        try {
          // The class is loaded before the constructor is tried, so the fallback below can still
          // inspect it; an unknown name becomes a SAXException.
          loClass = Class.forName(loClassNode.getNodeValue(), false, XMLObjectDOMDeserializer.class.getClassLoader());
        } catch (ClassNotFoundException leNotFound) {
          throw new SAXException(leNotFound);
        }

        try {
          Constructor<?> loConstructor;

          loConstructor = loClass.asSubclass(Collection.class).getDeclaredConstructor(caoEmptyMethodSignature);
          loConstructor.setAccessible(true);
          loCollection = loConstructor.newInstance(null);
        } catch (Exception lePb) {
          // When construction fails, e.g. for the interface java.util.Set or an abstract class
          // like java.util.AbstractSet, Set types fall back to HashSet to keep set behaviour and
          // everything else to ArrayList.
          if (Set.class.isAssignableFrom(loClass)) {
            loCollection = new HashSet<Object>();
          } else {
            loCollection = new ArrayList<Object>();
          }
        }
      }

      Collection<Object> loCollectionObject;
      Node loChild;

      loCollectionObject = (Collection<Object>) loCollection;
      loChild = getNextTag(loNode.getFirstChild());

      while (loChild != null) {
        // Children are added in document order, so a list keeps the encoded order while a set
        // drops duplicates.
        loCollectionObject.add(decodeObject(loChild));
        loChild = getNextTag(loChild.getNextSibling());
      }

      return loCollection;
    }

    // Decoding Nulls
    if ("null".equals(lSNodeName)) {
      return null;
    }

    // Decoding number objects built from their String value
    if ("num".equals(lSNodeName)) {
      NamedNodeMap loAttrs;
      Node loClassNode;

      loAttrs = loNode.getAttributes();
      // Unlike the scalar tags, num looks its attributes up by name: "cls" must name a Number
      // subclass with a public String constructor and "val" is passed to it, e.g.
      // java.math.BigDecimal with val 1.50 gives BigDecimal 1.50.
      loClassNode = loAttrs.getNamedItem("cls");

      if (loClassNode == null) {
        throw new SAXException(new IllegalArgumentException());
      }

      try {
        Class<?> loClass;
        Constructor<?> loConstructor;

        loClass = Class.forName(loClassNode.getNodeValue(), false, XMLObjectDOMDeserializer.class.getClassLoader()).asSubclass(Number.class);
        loConstructor = loClass.getConstructor(caoOneStringMethodSignature);

        // A missing "val" attribute or any constructor failure ends in the catch below and reaches
        // the caller as a SAXException.
        return loConstructor.newInstance(loAttrs.getNamedItem("val").getNodeValue());
      } catch (Exception lePb) {
        throw new SAXException(lePb);
      }
    }

    // Decoding objects
    if ("obj".equals(lSNodeName)) {
      Node loClassNode;

      loClassNode = loNode.getAttributes().item(0);

      if (loClassNode == null) {
        throw new SAXException(new IllegalArgumentException());
      }

      try {
        Class<?> loObjClass;
        Constructor<?> loConstructor;
        Object loObject;
        Node loFieldNode;

        // The class named in attribute item(0) must be a subtype of XMLSerializable, or asSubclass
        // throws and the outer catch wraps it.
        loObjClass = Class.forName(loClassNode.getNodeValue(), false, XMLObjectDOMDeserializer.class.getClassLoader()).asSubclass(XMLSerializable.class);
        // A declared no-argument constructor is required, private allowed; fields with no child
        // element keep whatever values it sets.
        loConstructor = loObjClass.getDeclaredConstructor(caoEmptyMethodSignature);
        loConstructor.setAccessible(true);
        loObject = loConstructor.newInstance(caoEmptyArgsSignature);

        // Each child element describes one field: attribute item(0) gives the field name and its
        // first child element holds the encoded value.
        loFieldNode = getNextTag(loNode.getFirstChild());

        while (loFieldNode != null) {
          Class<?> loCurrentObjClass;

          loCurrentObjClass = loObjClass;

          // The lookup starts at the object's class and climbs superclasses on
          // NoSuchFieldException, so inherited private fields can be set and the nearest
          // declaration wins for shadowed names; a name no class declares ends the loop at null
          // and the field node is skipped.
          while (loCurrentObjClass != null) {
            try {
              Field loField;

              loField = loCurrentObjClass.getDeclaredField(
                  loFieldNode.getAttributes().item(0).getNodeValue());
              loField.setAccessible(true);

              // Final fields are not reassigned; the instance already stored in them, built by the
              // constructor, is filled in place instead.
              if (Modifier.isFinal(loField.getModifiers())) {
                Class<?> loClass;

                loClass = loField.getType();

                if (Collection.class.isAssignableFrom(loClass)) {
                  Collection<Object> loAttribute, loDecodedAttribute;

                  loAttribute = (Collection<Object>) loField.get(loObject);
                  // Emptying first keeps the field's own collection instance and type while
                  // leaving it with exactly the decoded elements.
                  loAttribute.clear();
                  loDecodedAttribute = (Collection<Object>) decodeObject(getNextTag(loFieldNode.getFirstChild()));
                  loAttribute.addAll(loDecodedAttribute);
                } else if (Map.class.isAssignableFrom(loClass)) {
                  Map<Object, Object> loAttribute, loDecodedAttribute;

                  loAttribute = (Map<Object, Object>) loField.get(loObject);
                  loAttribute.clear();
                  loDecodedAttribute = (Map<Object, Object>) decodeObject(getNextTag(loFieldNode.getFirstChild()));
                  loAttribute.putAll(loDecodedAttribute);
                } else {
                  Object loAttribute;
                  Class<?>[] laoSignature;
                  Object[] laoArgs;

                  // Other final fields get the decoded value through a public method on their
                  // current value, tried as copyFrom, then set, then init, each taking the field's
                  // declared type; any exception, including one thrown inside a found method,
                  // moves on to the next name.
                  loAttribute = loField.get(loObject);
                  laoSignature = new Class[]{loClass};
                  laoArgs = new Object[]{decodeObject(getNextTag(loFieldNode.getFirstChild()))};

                  try {
                    Method loMethod;

                    loMethod = loClass.getMethod("copyFrom", laoSignature);
                    loMethod.invoke(loAttribute, laoArgs);
                  } catch (Exception lePb) {
                    try {
                      Method loMethod;

                      loMethod = loClass.getMethod("set", laoSignature);
                      loMethod.invoke(loAttribute, laoArgs);
                    } catch (Exception lePb2) {
                      try {
                        Method loMethod;

                        loMethod = loClass.getMethod("init", laoSignature);
                        loMethod.invoke(loAttribute, laoArgs);
                      } catch (Exception lePb3) {
                        // This exception is caught just below and wrapped in a SAXException.
                        throw new IllegalAccessException("Can't initialize 'final' field " + loField.getName());
                      }
                    }
                  }
                }
              } else {
                // Non-final fields are assigned directly; a decoded value of the wrong type makes
                // Field.set throw IllegalArgumentException, which is wrapped below.
                loField.set(loObject, decodeObject(getNextTag(loFieldNode.getFirstChild())));
              }

              // The field has been handled, so the climb through superclasses stops.
              break;
            } catch (NoSuchFieldException leExc) {
              loCurrentObjClass = loCurrentObjClass.getSuperclass();
            } catch (Exception lePb) {
              throw new SAXException("Exception occured while decoding a 'final' field", lePb);
            }
          }

          // Field nodes are applied in document order, so a field named twice ends with the later
          // value.
          loFieldNode = getNextTag(loFieldNode.getNextSibling());
        }

        return loObject;
      } catch (Exception lePb) {
        // Failures from the field loop reach the caller as a SAXException whose cause is the inner
        // SAXException.
        throw new SAXException(lePb);
      }
    }

    // Decoding raw format objects
    if ("raw".equals(lSNodeName)) {
      Node loClassNode;

      loClassNode = loNode.getAttributes().item(0);

      if (loClassNode == null) {
        throw new SAXException(new IllegalArgumentException());
      }

      try {
        Class<?> loClass;
        RawXMLSerializable loObject;
        ContentHandler loHandler;
        DOMToSAXConverter loParser;

        loClass = Class.forName(loClassNode.getNodeValue(), false, XMLObjectDOMDeserializer.class.getClassLoader()).asSubclass(RawXMLSerializable.class);
        // Class.newInstance needs an accessible no-argument constructor.
        loObject = (RawXMLSerializable) loClass.newInstance();
        // The object supplies its own SAX ContentHandler, and the converter replays the element's
        // content, from its first child on, as SAX events into it, so the object parses its own
        // markup.
        loHandler = loObject.fromXML();
        loParser = new DOMToSAXConverter();
        loParser.setContentHandler(loHandler);
        loParser.parse(loNode.getFirstChild());

        return loObject;
      } catch (Exception lePb) {
        throw new SAXException(lePb);
      }
    }

    // Decoding dates
    if ("date".equals(lSNodeName)) {
      // The attribute is milliseconds since the epoch, as Date(long) takes; e.g. 1500 gives a Date
      // one and a half seconds after it.
      return new Date(Long.parseLong(loNode.getAttributes().item(0).getNodeValue()));
    }

    // Decoding Floats
    if ("float".equals(lSNodeName)) {
      return new Float(loNode.getAttributes().item(0).getNodeValue());
    }

    // Decoding Byte
    if ("byte".equals(lSNodeName)) {
      return new Byte(loNode.getAttributes().item(0).getNodeValue());
    }

    // Decoding Char
    if ("char".equals(lSNodeName)) {
      // Only the first character of the attribute value is kept; any further characters are
      // ignored.
      return new Character(loNode.getAttributes().item(0).getNodeValue().charAt(0));
    }

    // Decoding Short
    if ("short".equals(lSNodeName)) {
      return new Short(loNode.getAttributes().item(0).getNodeValue());
    }

    // Decoding arrays
    if ("array".equals(lSNodeName)) {
      NamedNodeMap loAttrs;
      Node loClassNode;
      String lSClass;

      loAttrs = loNode.getAttributes();
      // Attribute item(0) names the component type: the eight primitive keywords map to their TYPE
      // classes and anything else is loaded as a class, so "int" gives int[] while
      // "java.lang.Integer" gives Integer[].
      loClassNode = loAttrs.item(0);

      if (loClassNode == null) {
        throw new SAXException(new IllegalArgumentException());
      }

      lSClass = loClassNode.getNodeValue();

      try {
        Class<?> loClass;
        Object loArray;
        Node loChild;
        int liIndex;

        if ("int".equals(lSClass)) {
          loClass = Integer.TYPE;
        } else if ("double".equals(lSClass)) {
          loClass = Double.TYPE;
        } else if ("boolean".equals(lSClass)) {
          loClass = Boolean.TYPE;
        } else if ("long".equals(lSClass)) {
          loClass = Long.TYPE;
        } else if ("byte".equals(lSClass)) {
          loClass = Byte.TYPE;
        } else if ("float".equals(lSClass)) {
          loClass = Float.TYPE;
        } else if ("short".equals(lSClass)) {
          loClass = Short.TYPE;
        } else if ("char".equals(lSClass)) {
          loClass = Character.TYPE;
        } else {
          loClass = Class.forName(lSClass, false, XMLObjectDOMDeserializer.class.getClassLoader());
        }

        // The length comes from the named "len" attribute, not from the child count: fewer
        // children leave trailing defaults (0, false or null), and more than len throws
        // ArrayIndexOutOfBoundsException, wrapped below.
        loArray = Array.newInstance(loClass, Integer.parseInt(loAttrs.getNamedItem("len").getNodeValue()));
        loChild = getNextTag(loNode.getFirstChild());
        liIndex = 0;

        // Primitive arrays cannot be filled through Object[], so each primitive type has its own
        // loop that unboxes every decoded child; a child of another wrapper type, e.g. a long tag
        // in an int array, throws ClassCastException.
        if (loClass == Integer.TYPE) {
          int[] laiArrayInt;

          laiArrayInt = (int[]) loArray;

          while (loChild != null) {
            laiArrayInt[liIndex++] = ((Integer) decodeObject(loChild)).intValue();
            loChild = getNextTag(loChild.getNextSibling());
          }

          return loArray;
        }

        if (loClass == Short.TYPE) {
          short[] lasArrayShort;

          lasArrayShort = (short[]) loArray;

          while (loChild != null) {
            lasArrayShort[liIndex++] = ((Short) decodeObject(loChild)).shortValue();
            loChild = getNextTag(loChild.getNextSibling());
          }

          return loArray;
        }

        if (loClass == Long.TYPE) {
          long[] lalArrayLong;

          lalArrayLong = (long[]) loArray;

          while (loChild != null) {
            lalArrayLong[liIndex++] = ((Long) decodeObject(loChild)).longValue();
            loChild = getNextTag(loChild.getNextSibling());
          }

          return loArray;
        }

        if (loClass == Byte.TYPE) {
          byte[] layArrayByte;

          layArrayByte = (byte[]) loArray;

          while (loChild != null) {
            layArrayByte[liIndex++] = ((Byte) decodeObject(loChild)).byteValue();
            loChild = getNextTag(loChild.getNextSibling());
          }

          return loArray;
        }

        if (loClass == Boolean.TYPE) {
          boolean[] labArrayBoolean;

          labArrayBoolean = (boolean[]) loArray;

          while (loChild != null) {
            labArrayBoolean[liIndex++] = ((Boolean) decodeObject(loChild)).booleanValue();
            loChild = getNextTag(loChild.getNextSibling());
          }

          return loArray;
        }

        if (loClass == Float.TYPE) {
          float[] lafArrayFloat;

          lafArrayFloat = (float[]) loArray;

          while (loChild != null) {
            lafArrayFloat[liIndex++] = ((Float) decodeObject(loChild)).floatValue();
            loChild = getNextTag(loChild.getNextSibling());
          }

          return loArray;
        }

        if (loClass == Double.TYPE) {
          double[] ladArrayDouble;

          ladArrayDouble = (double[]) loArray;

          while (loChild != null) {
            ladArrayDouble[liIndex++] = ((Double) decodeObject(loChild)).doubleValue();
            loChild = getNextTag(loChild.getNextSibling());
          }

          return loArray;
        }

        if (loClass == Character.TYPE) {
          char[] lacArrayChar;

          lacArrayChar = (char[]) loArray;

          while (loChild != null) {
            lacArrayChar[liIndex++] = ((Character) decodeObject(loChild)).charValue();
            loChild = getNextTag(loChild.getNextSibling());
          }

          return loArray;
        }

        // Any array of a reference type can be filled through an Object[] view; a decoded value of
        // the wrong type throws ArrayStoreException.
        Object[] laoArray;

        laoArray = (Object[]) loArray;

        while (loChild != null) {
          laoArray[liIndex++] = decodeObject(loChild);
          loChild = getNextTag(loChild.getNextSibling());
        }

        return loArray;
      } catch (Exception lePb) {
        throw new SAXException(lePb);
      }
    }


    // Decoding Strings objects
    if ("strobj".equals(lSNodeName)) {
      Node loClassNode;

      loClassNode = loNode.getAttributes().item(0);

      if (loClassNode == null) {
        throw new SAXException(new IllegalArgumentException());
      }

      try {
        Class<?> loClass;
        Constructor<?> loConstructor;

        // The named class's public String constructor receives the element's text, e.g.
        // java.lang.StringBuilder with text abc; this one-argument forName also initializes the
        // class.
        loClass = Class.forName(loClassNode.getNodeValue());
        loConstructor = loClass.getConstructor(caoOneStringMethodSignature);

        return loConstructor.newInstance(getText(loNode));
      } catch (Exception lePb) {
        throw new SAXException(lePb);
      }
    }

    // Decoding Binary
    if ("binary".equals(lSNodeName)) {
      // The element's text and CDATA are joined and passed to Base64.decode, whose result is
      // returned as is.
      return Base64.decode(getText(loNode));
    }

    // Decoding exceptions with their cause and stack trace
    if ("throw".equals(lSNodeName)) {
      try {
        Class<?> loClass;
        Constructor<?> loConstructor;
        Exception leException;
        Element loContentNode;
        ArrayList<Object> loList;

        // The class comes from the named "class" attribute and must be an Exception subtype with a
        // public String constructor, which receives the "msg" attribute.
        loClass = Class.forName(loNode.getAttribute("class"), false, XMLObjectDOMDeserializer.class.getClassLoader()).asSubclass(Exception.class);
        loConstructor = loClass.getConstructor(String.class);
        leException = (Exception) loConstructor.newInstance(loNode.getAttribute("msg"));
        loList = new ArrayList<Object>();
        loContentNode = getNextTag(loNode.getFirstChild());

        while (loContentNode != null) {
          String lSName;

          lSName = loContentNode.getNodeName();

          // A nested throw element becomes the cause through recursion, and each child of a stack
          // element becomes one frame; children with other names are ignored.
          if ("throw".equals(lSName)) {
            leException.initCause((Throwable) decodeObject(loContentNode));
          } else if ("stack".equals(lSName)) {
            Element loFramesNode;

            loFramesNode = getNextTag(loContentNode.getFirstChild());

            while (loFramesNode != null) {
              int liLine;

              try {
                // A missing or non-numeric line attribute becomes -1, a negative number that
                // StackTraceElement treats as an unknown line.
                liLine = Integer.parseInt(loFramesNode.getAttribute("line"));
              } catch (NumberFormatException leNumber) {
                liLine = -1;
              }

              // The native flag is set only when the attribute is exactly "true".
              loList.add(StackTraceFactory.newStackTraceElement(loFramesNode.getAttribute("class"),
                  loFramesNode.getAttribute("file"), liLine,
                  loFramesNode.getAttribute("method"), "true".equals(loFramesNode.getAttribute("native"))));

              loFramesNode = getNextTag(loFramesNode.getNextSibling());
            }
          }

          loContentNode = getNextTag(loContentNode.getNextSibling());
        }

        // Only a non-empty frame list replaces the trace; otherwise the exception keeps the trace
        // captured when it was built here.
        if (!loList.isEmpty()) {
          StackTraceElement[] laoStackTrace;

          laoStackTrace = new StackTraceElement[loList.size()];
          loList.toArray(laoStackTrace);
          leException.setStackTrace(laoStackTrace);
        }

        return leException;
      } catch (Exception lePb) {
        throw new SAXException(lePb);
      }
    }

    throw new SAXException("Can't decode node.");
  }

  /**
   * Retrieves the next DOM tag.
   *
   * @param poNode Current node.
   * @return Next tag.
   */
  private Element getNextTag(final Node poNode) {
    Node loNode;

    loNode = poNode;

    // Returns the node itself if it is an element, else the first element among its following
    // siblings, or null when there is none or the input is null; callers stop their loops on that
    // null.
    while (loNode != null && loNode.getNodeType() != Node.ELEMENT_NODE) {
      loNode = loNode.getNextSibling();
    }

    return (Element) loNode;
  }

  /**
   * Retrieves node text.
   *
   * @param poNode Node to retrieve text from.
   * @return Node's text.
   */
  private String getText(final Node poNode) {
    StringBuffer lSText;

    lSText = new StringBuffer();

    // Only direct text and CDATA children are joined, in order, so text inside child elements is
    // left out; e.g. a<b>x</b>c gives "ac".
    for (Node loChild = poNode.getFirstChild();
         loChild != null;
         loChild = loChild.getNextSibling()) {
      if (loChild.getNodeType() == Node.TEXT_NODE ||
          loChild.getNodeType() == Node.CDATA_SECTION_NODE) {
        lSText.append(loChild.getNodeValue());
      }
    }

    return lSText.toString();
  }
}
