/*
 * Round-trips a fixed sequence of values through the vcore serialization registry and prints what
 * comes back. Each test asks SerialRegistry for a "vcore" encoder bound to a different target: a
 * StringWriter, a SAX Serializer, a DOM Document or System.out. It fills that encoder through one
 * of the two encodeAll overloads. For the writer and SAX targets, the resulting text goes to a
 * decoder that _testDecoder reads in exactly the order encodeAll wrote. Failures are printed
 * rather than asserted, so a test fails only when an unchecked exception escapes.
 */
package com.brasanix.junit.vcore.serial;

import com.brasanix.vcore.serial.IBinaryObjectEncoder;
import com.brasanix.vcore.serial.IExternalizable;
import com.brasanix.vcore.serial.IObjectDecoder;
import com.brasanix.vcore.serial.IObjectEncoder;
import com.brasanix.vcore.serial.ISerialSAXHandler;
import com.brasanix.vcore.serial.ISerializable;
import com.brasanix.vcore.serial.IVCoreBinaryCodes;
import com.brasanix.vcore.serial.IXMLObjectEncoder;
import com.brasanix.vcore.serial.SerialException;
import com.brasanix.vcore.serial.SerialHints;
import com.brasanix.vcore.serial.VCoreXMLDecoder;
import com.brasanix.vcore.serial.spi.SerialRegistry;
import com.brasanix.vcore.xml.sax.Serializer;

import java.awt.Rectangle;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * JUnit 3 runs each public void test method on its own, and each one builds its own encoder, so no
 * state is shared between them.
 */
public class XMLEncoder extends TestCase {

	/**
	 * - XML -
	 */
	public void testXML() {
		// Tests avec l'encodeur/décodeur XML
		// Encodage dans un StringWriter
		String lSXMLSource = null;
		// If encoding throws, lSXMLSource is left null and the decoding block below still runs
		// with that null.
		try {
			StringWriter loWriter = new StringWriter();
			// The cast to IXMLObjectEncoder assumes that a Writer target makes the registry return
			// an XML encoder.
			IObjectEncoder<?> loEncoder = SerialRegistry.getRegistry().getEncoder("vcore", loWriter);
			encodeAll((IXMLObjectEncoder<?>) loEncoder);
			lSXMLSource = loWriter.toString();
			System.out.println(lSXMLSource);
		} catch (SerialException leSerial) {
			leSerial.getCause().printStackTrace();
		}
		// Décodage des informations encodées précédemment
		try {
			// The cast to Object makes the compiler pick the one-argument getDecoder overload
			// rather than the one taking a String and a flag.
			IObjectDecoder loDecoder = SerialRegistry.getRegistry().getDecoder((Object) lSXMLSource);
			_testDecoder(loDecoder);
		} catch (SerialException leSerial) {
			leSerial.getCause().printStackTrace();
		}
		System.out.println();
		
		// Encodage vers un stream
		try {
			StringWriter loWriter = new StringWriter();
			// The encoder is obtained with false and connected only at the end, after every hint
			// has been set.
			IObjectEncoder<StringWriter> loEncoder = SerialRegistry.getRegistry().getEncoder("vcore", loWriter, false);
			
			// On ne veut pas d'informations supplémentaires dans le flux
			loEncoder.setSerialHint(SerialHints.KEY_STREAM_DECORATIONS, SerialHints.VALUE_STREAM_DECORATIONS_NO);
			// On ne veut pas de tags de fermeture redondants
			loEncoder.setSerialHint(SerialHints.KEY_TAGS_TYPE, SerialHints.VALUE_TAGS_TYPE_SHORT);
			// Nom du tag racine
			loEncoder.setSerialHint(SerialHints.KEY_ROOT_TAG, "serial");
			// Espace de noms et préfixe
			loEncoder.setSerialHint(SerialHints.KEY_NAMESPACE_URI, "http://brasanix.com/vcore/1.0");
			loEncoder.setSerialHint(SerialHints.KEY_NAMESPACE_PREFIX, "v");			
			// Jeu de caractères, puis connexion de l'encodeur
			loEncoder.setSerialHint(SerialHints.KEY_CHARSET, "VALUE_CHARSET_PLATFORM");
			loEncoder.connect(loWriter);
			
			encodeAll((IXMLObjectEncoder<?>) loEncoder);
			lSXMLSource = loWriter.toString();
			System.out.println(lSXMLSource);			
		} catch (SerialException leSerial) {
			leSerial.getCause().printStackTrace();
		}
		
		// Décodage du flux obtenu
		try {
			
			// This follows the same order as the encoder: it is obtained with false, given the
			// root tag and namespace URI the encoder used, and only then connected to the text.
			IObjectDecoder loDecoder = SerialRegistry.getRegistry().getDecoder(lSXMLSource, false);
			// On indique certaines informations supplémentaires pour le décodage
			loDecoder.setSerialHint(SerialHints.KEY_ROOT_TAG, "serial");
			loDecoder.setSerialHint(SerialHints.KEY_NAMESPACE_URI, "http://brasanix.com/vcore/1.0");
			loDecoder.connect(lSXMLSource);
			_testDecoder(loDecoder);
			
		} catch (SerialException leSerial) {
			leSerial.getCause().printStackTrace();
		}		
		System.out.flush();
	}
	
	/**
	 * - SAX -
	 */
	public void testSAX() {
		System.out.println("--- SAX ---");
		// Encodage dans un StringWriter
		try {
			StringWriter loWriter = new StringWriter();
			// The Serializer wraps the writer, so the encoder emits through it and the text ends
			// up in loWriter.
			IObjectEncoder<?> loEncoder = SerialRegistry.getRegistry().getEncoder("vcore", new Serializer(loWriter));
			encodeAll((IXMLObjectEncoder<?>) loEncoder);			
			String lSXMLSource = loWriter.toString();
			System.out.println(lSXMLSource);
			
			// This decoder is built directly instead of through the registry; connect takes the
			// XML text as its source.
			VCoreXMLDecoder loDecoder = new VCoreXMLDecoder();
			loDecoder.connect(lSXMLSource);
			_testDecoder(loDecoder);
			System.out.println();
		} catch (SerialException leSerial) {
			leSerial.getCause().printStackTrace();
		}		
	}
	
	/**
	 * - DOM -
	 */
	public void testDOM() {
		System.out.println("--- DOM ---");
		// Encodage dans un document DOM
		Document loDocument = null;
		try {
			// The encoder gets an empty Document and fills it in place; nothing is decoded
			// afterwards.
			loDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			IObjectEncoder<?> loEncoder = SerialRegistry.getRegistry().getEncoder("vcore", loDocument);
			encodeAll((IXMLObjectEncoder<?>) loEncoder);
			// Ecriture du résultat vers la console
			Transformer loSerializer = TransformerFactory.newInstance().newTransformer();
			// Indentation and ISO-8859-1 apply only to the console copy made by the Transformer,
			// not to the Document itself.
			loSerializer.setOutputProperty(OutputKeys.INDENT, "yes");
			loSerializer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
			loSerializer.transform(new DOMSource(loDocument), new StreamResult(System.out));
		} catch (Exception lePb) {
			lePb.printStackTrace();
		}
		System.out.println();
	}
		
	/**
	 * - bin -
	 */
	public void testBin() {
		System.out.println("--- Binary ---");
		try {
			// The cast assumes that an OutputStream target yields the binary encoder; the raw
			// bytes go straight to the console and are never decoded.
			IObjectEncoder<?> loEncoder = SerialRegistry.getRegistry().getEncoder("vcore", System.out);
			encodeAll((IBinaryObjectEncoder<?>) loEncoder);
		} catch (Exception lePb) {
			lePb.printStackTrace();
		}
		System.out.println();
	}
	
	/**
	 * Writes 26 entries in a fixed order, and _testDecoder reads them back by position. Adding,
	 * removing or reordering an entry here means changing the decoder's sequence to match, or
	 * every later label shows the wrong value.
	 */
	private void encodeAll(IXMLObjectEncoder<?> poEncoder) throws SerialException {
		poEncoder.encode(true);
		// The casts select the byte, short and long overloads; without them the literal 10 would
		// go to the int overload.
		poEncoder.encode((byte) 10);
		poEncoder.encode((short) 10);
		poEncoder.encode(10);
		poEncoder.encode((long) 10);
		poEncoder.encode(10f);
		poEncoder.encode(10d);
		poEncoder.encode('c');
		// The ampersand has to be escaped in XML text, so this value exercises the encoder's
		// escaping on the round trip.
		poEncoder.encode("Test&Test");		
		poEncoder.encode(new StringBuffer("Test&Test"));		
		poEncoder.encode(new StringBuilder("Test&Test"));
		// The cast selects the Object overload for the null value.
		poEncoder.encode((Object) null);
		poEncoder.encode(new Date());
		poEncoder.encode(new Double(15d));
		poEncoder.encode(new RuntimeException("Message de test"));
		ArrayList<Object> loList = new ArrayList<Object>();
		loList.add("Elt 1");
		loList.add("Elt 2");
		loList.add("Elt 3");
		loList.add(new ArrayList<Object>());
		poEncoder.encode(loList);
		HashMap<String, Object> loMap = new HashMap<String, Object>();
		loMap.put("Key 1", "Val 1");
		loMap.put("Key 2", "Val 2");
		loMap.put("Key 3", "Val 3");
		loMap.put("Map", new HashMap<String, Object>());
		poEncoder.encode(loMap);	
		// getBytes uses the platform default charset, so the length of this array depends on the
		// platform.
		poEncoder.encode("© Ceci est un test".getBytes());
		// The second argument names the binhex encoding; the previous array uses the encoder's
		// default.
		poEncoder.encode("© Ceci est un test".getBytes(), "binhex");	
		poEncoder.encode(new int[]{12, 54, 566});
		poEncoder.encode(new double[][]{{0.1, 0.2, 0.3}, {0.4, 0.5, 0.6}});
		poEncoder.encode(new String[]{"test 1", "test 2"});
		poEncoder.encode(new Test(true));
		poEncoder.encode(new TestExtern());
		// Rectangle implements java.io.Serializable, and the decoder labels this entry as such.
		poEncoder.encode(new Rectangle(78, 89, 125, 240));
		// Goes through encodeRaw instead of encode, and comes back as the last entry the decoder
		// reads.
		poEncoder.encodeRaw("<str>raw serialization</str>");
	}
	
	/**
	 * Same sequence as the XML overload minus the binhex array and the raw string, so it writes 24
	 * entries.
	 */
	private void encodeAll(IBinaryObjectEncoder<?> poEncoder) throws SerialException {
		poEncoder.encode(true);
		poEncoder.encode((byte) 10);
		poEncoder.encode((short) 10);
		poEncoder.encode(10);
		poEncoder.encode((long) 10);
		poEncoder.encode(10f);
		poEncoder.encode(10d);
		poEncoder.encode('c');
		poEncoder.encode("Test&Test");		
		poEncoder.encode(new StringBuffer("Test&Test"));		
		poEncoder.encode(new StringBuilder("Test&Test"));
		poEncoder.encode((Object) null);
		poEncoder.encode(new Date());
		poEncoder.encode(new Double(15d));
		poEncoder.encode(new RuntimeException("Message de test"));
		ArrayList<Object> loList = new ArrayList<Object>();
		loList.add("Elt 1");
		loList.add("Elt 2");
		loList.add("Elt 3");
		loList.add(new ArrayList<Object>());
		poEncoder.encode(loList);
		HashMap<String, Object> loMap = new HashMap<String, Object>();
		loMap.put("Key 1", "Val 1");
		loMap.put("Key 2", "Val 2");
		loMap.put("Key 3", "Val 3");
		loMap.put("Map", new HashMap<String, Object>());
		poEncoder.encode(loMap);	
		poEncoder.encode("© Ceci est un test".getBytes());
		poEncoder.encode(new int[]{12, 54, 566});
		poEncoder.encode(new double[][]{{0.1, 0.2, 0.3}, {0.4, 0.5, 0.6}});
		poEncoder.encode(new String[]{"test 1", "test 2"});
		poEncoder.encode(new Test(true));
		poEncoder.encode(new TestExtern());
		poEncoder.encode(new Rectangle(78, 89, 125, 240));
	}

	
	/**
	 * Reads the 26 entries positionally. The first IOException or SAXException is printed and ends
	 * the remaining reads.
	 */
	private void _testDecoder(IObjectDecoder poDecoder) {
		if (poDecoder == null)
			return;
		try {
			display("boolean", poDecoder.decodeNext());
			display("byte", poDecoder.decodeNext());
			display("short", poDecoder.decodeNext());
			display("int", poDecoder.decodeNext());
			display("long", poDecoder.decodeNext());
			display("float", poDecoder.decodeNext());
			display("double", poDecoder.decodeNext());
			display("char", poDecoder.decodeNext());
			display("String", poDecoder.decodeNext());
			display("StringBuffer", poDecoder.decodeNext());
			display("StringBuilder", poDecoder.decodeNext());
			display("null", poDecoder.decodeNext());
			display("Date", poDecoder.decodeNext());
			display("Number", poDecoder.decodeNext());
			display("Exception", poDecoder.decodeNext());
			display("Liste", poDecoder.decodeNext());
			display("Map", poDecoder.decodeNext());
			// The cast expects a byte array for both binary entries. new String uses the same
			// default charset as getBytes did, so on one platform the text matches the original.
			display("Binary encoding (base64)", new String((byte[]) poDecoder.decodeNext()));
			display("Binary encoding (binhex)", new String((byte[]) poDecoder.decodeNext()));
			display("int[]", poDecoder.decodeNext());
			display("double[][]", poDecoder.decodeNext());
			display("String[]", poDecoder.decodeNext());
			display("Serializable", poDecoder.decodeNext());
			display("Externalizable", poDecoder.decodeNext());
			display("Java java.io.Serializable object", poDecoder.decodeNext());
			display("Raw xml source", poDecoder.decodeNext());
		} catch (IOException leIO) {
			leIO.printStackTrace();
		} catch (SAXException leSAX) {
			leSAX.printStackTrace();
		}
	}
	
    /**
     * Prints the runtime class with the value. Arrays go through toArrayString, because an array's
     * own toString shows only its type and identity.
     */
    private static void display(String pSLabel, Object poObject) {
        if (poObject == null)
            System.out.println(pSLabel + " : <null>");
        else
            System.out.println(pSLabel + " : ["+ poObject.getClass()+ "] " + (poObject.getClass().isArray() ? toArrayString(poObject) : poObject));
    }
    /**
     * Primitive arrays are tested first because casting one to Object[] throws ClassCastException.
     * A double[][] falls through to the last line, which prints each row with its default toString
     * rather than its contents.
     */
    private static String toArrayString(Object poArray) {
    	if (poArray instanceof int[])
    		return Arrays.toString((int[]) poArray);
    	if (poArray instanceof short[])
    		return Arrays.toString((short[]) poArray);
    	if (poArray instanceof long[])
    		return Arrays.toString((long[]) poArray);
    	if (poArray instanceof byte[])
    		return Arrays.toString((byte[]) poArray);
    	if (poArray instanceof float[])
    		return Arrays.toString((float[]) poArray);
    	if (poArray instanceof double[])
    		return Arrays.toString((double[]) poArray);
    	if (poArray instanceof char[])
    		return Arrays.toString((char[]) poArray);
    	if (poArray instanceof boolean[])
    		return Arrays.toString((boolean[]) poArray);
    	return Arrays.toString((Object[]) poArray);
    }
    
    /**
     * Nine fields of every primitive type plus a String. toString lists them in declaration order,
     * so a decoded copy can be compared by eye.
     */
    public static class Test implements ISerializable {
    	private boolean cb1;
    	private byte cy2;
    	private short cs3;
    	private int ci4;
    	private long cl5;
    	private float cf6;
    	private double cd7;
    	private char cc8;
    	private String cS9;

    	/**
    	 * Leaves every field at its default: false, 0, the zero char and null.
    	 */
    	Test() {}
    	
    	/**
    	 * The same fixed values are assigned whatever pbInit is.
    	 */
    	public Test(boolean pbInit) {
    		cb1 = true;
    		cy2 = 2;    		
    		cs3 = 24;    		
    		ci4 = 54;    		
    		cl5 = -45;    		
    		cf6 = 4.1f;
    		cd7 = 445.4d;
    		cc8 = '@';
    		cS9 = "Test field";
    	}
    	
		@Override
		public String toString() {
			return "[" +cb1 + ", " + cy2 + ", " + cs3 + ", " + ci4 + ", " + cl5 + ", " + cf6 + ", " + cd7 + ", " + cc8 + ", " + cS9 + "]";
		}
    }
    
    /**
     * Writes its own content in a different form for each encoder kind, and fills cSMonChamp only
     * when decoding from a SAX handler.
     */
    public static class TestExtern implements IExternalizable {
    	String cSMonChamp;
    	
		@Override
		public void encode(IObjectEncoder<?> poEncoder) throws SerialException {
			// For XML it writes one self-closing element that carries the value as an attribute.
			if (poEncoder instanceof IXMLObjectEncoder<?>) {
				((IXMLObjectEncoder<?>) poEncoder).encodeRaw("<monchamp mavaleur=\"valeur à moi\"/>");				
			}
			else if (poEncoder instanceof IBinaryObjectEncoder<?>) {
				try {
					// "valeur à moi" is 12 characters, but "à" takes two bytes in UTF-8, so
					// layData holds 13 bytes.
					byte[] layData = "valeur à moi".getBytes("UTF-8");
					// En-tête : jeton suivi de la longueur des données sur 4 octets
					byte[] layRawData = new byte[5];
					// The header is the string opcode followed by the length in big-endian order.
					// For 13 bytes it is the opcode, then 0, 0, 0, 13.
					layRawData[0] = IVCoreBinaryCodes.OPCODE_STRING;
					layRawData[1] = (byte)(0xFF & (layData.length >> 24));
					layRawData[2] = (byte)(0xFF & (layData.length >> 16));
					layRawData[3] = (byte)(0xFF & (layData.length >> 8));
					layRawData[4] = (byte)(0xFF & layData.length);
					
					((IBinaryObjectEncoder<?>) poEncoder).encodeRaw(layRawData);
					((IBinaryObjectEncoder<?>) poEncoder).encodeRaw(layData);
				} catch (Exception lePb) {
					// The checked exception from getBytes or encodeRaw is wrapped in
					// SerialException to match the method signature.
					throw new SerialException(lePb);
				}
			}
		}

		@Override
		public void decode(final Object poSource) {
			// Only an ISerialSAXHandler source is handled; with any other source, cSMonChamp stays
			// null.
			if (poSource instanceof ISerialSAXHandler) {
				try {
					((ISerialSAXHandler) poSource).registerExternalizableHandler(new DefaultHandler() {
						@Override
						public void startElement(String pUri, String pLocalName, String pName, Attributes pAttributes) throws SAXException {
							// Matches on the qualified name, so the element is recognised only
							// when it carries no prefix.
							if (pName.equals("monchamp")) {
								cSMonChamp = pAttributes.getValue("mavaleur");
							}
						}
						
						@Override
						public void endElement(String pUri, String pLocalName, String pName) throws SAXException {
							// Removes this handler once its element closes, so it does not stay
							// registered for the elements that follow.
							if (pName.equals("monchamp")) {
								((ISerialSAXHandler) poSource).unregisterExternalizableHandler();
							}
						}
					});								
				} catch (SAXException lePb) {
					lePb.printStackTrace();
				}
			}
		}
		
		@Override
		public String toString() {
			// Shows "[null]" when decode never saw a monchamp element.
			return "[" + cSMonChamp + "]";
		}
    	
    }
}
