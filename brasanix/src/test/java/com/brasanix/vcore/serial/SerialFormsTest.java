/*
 * Round-trips one mixed sample list through the registry's "vcore" encoder and compares the
 * decoded result with check. The encoder is obtained for four targets: a Writer, a SAX Serializer,
 * a DOM Document and a byte stream. The list also goes through the XMLObject string serializer and
 * deserializer with prefix "vnet". Further tests cover XML-reserved characters, a decoder
 * reconnected after its end, and malformed XML or binary input. They also cover an exception that
 * cannot be rebuilt, and encoded class names swapped for Plain. XML failures must surface as
 * SAXException and binary ones as IOException.
 */
package com.brasanix.vcore.serial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.brasanix.vcore.serial.spi.SerialRegistry;
import com.brasanix.vcore.xml.XMLObjectDOMDeserializer;
import com.brasanix.vcore.xml.XMLObjectStringDeserializer;
import com.brasanix.vcore.xml.XMLObjectStringSerializer;
import com.brasanix.vcore.xml.XMLSerializable;
import com.brasanix.vcore.xml.sax.Serializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * One list of values through each form of the registry's "vcore" encoders, and through the XMLObject string pair, and back.
 */
public class SerialFormsTest {

	/**
	 * Builds the shared input: a string with XML-reserved characters, boxed numbers, a Date, an
	 * int array, a map, a null, and a thrown exception. The exception is kept last because check
	 * compares the last element apart from the rest.
	 */
	private static List<Object> sample() {
		final List<Object> loList = new ArrayList<Object>();
		final Map<String, Object> loMap = new HashMap<String, Object>();
		loMap.put("key", "value");
		loMap.put("number", 3);
		loList.add("a & b < c");
		loList.add(42);
		loList.add(2.5d);
		// A fixed millisecond value, so the expected Date does not depend on the clock.
		loList.add(new Date(1234567890123L));
		loList.add(new int[] { 1, 2, 3 });
		loList.add(loMap);
		loList.add(null);
		// Made in a constructor, so that a frame's method is "<init>".
		loList.add(new Object() {
			// Only the field is kept; the anonymous object itself is dropped once the exception is
			// read out of it.
			final Throwable coThrown = new IllegalStateException("boom & <bang>");
		}.coThrown);
		return loList;
	}

	/** Checks every value, the exception by class, message and frames. */
	private static void check(final List<Object> poIn, final Object poOut) {
		final List<?> loOut = (List<?>) poOut;
		// Index of the exception; with the eight-element sample this is 7.
		final int liLast = poIn.size() - 1;
		assertEquals(poIn.size(), loOut.size());
		// assertArrayEquals compares nested arrays such as the int[] element by element, and the
		// map, Date and null by equals. An exception has no value equality, so it is checked by
		// parts below.
		assertArrayEquals(poIn.subList(0, liLast).toArray(), loOut.subList(0, liLast).toArray());
		final Throwable loIn = (Throwable) poIn.get(liLast), loBack = (Throwable) loOut.get(liLast);
		assertEquals(loIn.getClass(), loBack.getClass());
		assertEquals(loIn.getMessage(), loBack.getMessage());
		// Frames are compared as strings of class, method, file, line and native flag, so a
		// decoder must restore every one of these fields for each stack element.
		assertEquals(frames(loIn), frames(loBack));
	}

	private static List<String> frames(final Throwable poThrowable) {
		final List<String> loFrames = new ArrayList<String>();
		for (final StackTraceElement loFrame : poThrowable.getStackTrace()) {
			loFrames.add(loFrame.getClassName() + " " + loFrame.getMethodName() + " " + loFrame.getFileName() + " "
					+ loFrame.getLineNumber() + " " + loFrame.isNativeMethod());
		}
		return loFrames;
	}

	@Test(timeout = 10000)
	public void xmlRoundTrip() throws Exception {
		final List<Object> loIn = sample();
		final StringWriter loWriter = new StringWriter();
		SerialRegistry.getRegistry().getEncoder("vcore", loWriter).encode(loIn);
		// The decoder is picked from the encoded text itself; the cast makes the call resolve to
		// the Object-typed getDecoder.
		check(loIn, SerialRegistry.getRegistry().getDecoder((Object) loWriter.toString()).decodeNext());
	}

	/** Characters that XML reserves, as a char value and in a char array, through the XML writer and the SAX encoder. */
	@Test(timeout = 10000)
	public void reservedChars() throws Exception {
		// Runs the same checks once with the plain Writer and once with the SAX Serializer as the
		// encoder's target.
		for (final boolean lbSAX : new boolean[] { false, true }) {
			final StringWriter loWriter = new StringWriter();
			final IObjectEncoder<?> loEncoder = SerialRegistry.getRegistry().getEncoder("vcore", lbSAX ? new Serializer(loWriter) : loWriter);
			loEncoder.encode('&');
			loEncoder.encode((Object) "<\"".toCharArray());
			final IObjectDecoder loDecoder = SerialRegistry.getRegistry().getDecoder((Object) loWriter.toString());
			// The two values come back in the order they were encoded, both read from the one
			// string.
			assertEquals(Character.valueOf('&'), loDecoder.decodeNext());
			assertArrayEquals("<\"".toCharArray(), (char[]) loDecoder.decodeNext());
		}
	}

	/** A decoder read to its end decodes a newly connected source. */
	@Test(timeout = 10000)
	public void decoderReconnected() throws Exception {
		final VCoreXMLDecoder loDecoder = new VCoreXMLDecoder("<?xml version=\"1.0\"?><str>a</str>");
		assertEquals("a", loDecoder.decodeNext());
		assertFalse(loDecoder.hasNext());
		// connect replaces the source the decoder has already exhausted, so decodeNext reads "b"
		// and not the end of "a".
		loDecoder.connect("<?xml version=\"1.0\"?><str>b</str>");
		assertEquals("b", loDecoder.decodeNext());
	}

	@Test(timeout = 10000)
	public void saxToXMLText() throws Exception {
		final List<Object> loIn = sample();
		final StringWriter loWriter = new StringWriter();
		SerialRegistry.getRegistry().getEncoder("vcore", new Serializer(loWriter)).encode(loIn);
		check(loIn, SerialRegistry.getRegistry().getDecoder((Object) loWriter.toString()).decodeNext());
	}

	@Test(timeout = 10000)
	public void domDocument() throws Exception {
		final List<Object> loIn = sample();
		final Document loDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		SerialRegistry.getRegistry().getEncoder("vcore", loDocument).encode(loIn);
		final StringWriter loWriter = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(loDocument), new StreamResult(loWriter));
		// The decoder is created, given the root tag "serial" as a hint, and only then connected
		// to the text, so the hint is in place before that text is decoded.
		final IObjectDecoder loDecoder = SerialRegistry.getRegistry().getDecoder(loWriter.toString(), false);
		loDecoder.setSerialHint(SerialHints.KEY_ROOT_TAG, "serial");
		loDecoder.connect(loWriter.toString());
		check(loIn, loDecoder.decodeNext());
	}

	@Test(timeout = 10000)
	public void binaryRoundTrip() throws Exception {
		final List<Object> loIn = sample();
		final ByteArrayOutputStream loBytes = new ByteArrayOutputStream();
		SerialRegistry.getRegistry().getEncoder("vcore", loBytes).encode(loIn);
		// The binary decoder is built directly on the bytes rather than obtained from the
		// registry.
		check(loIn, new VCoreBinaryDecoder(new ByteArrayInputStream(loBytes.toByteArray())).decodeNext());
	}

	@Test(timeout = 10000)
	public void xmlObjectStringRoundTrip() throws Exception {
		final List<Object> loIn = sample();
		final StringWriter loWriter = new StringWriter();
		// The same prefix must be used by the serializer and the deserializer.
		final XMLObjectStringSerializer loSerializer = new XMLObjectStringSerializer("vnet");
		loSerializer.setOutput(loWriter);
		loSerializer.serialize(loIn);
		final XMLObjectStringDeserializer loDeserializer = new XMLObjectStringDeserializer("vnet");
		loDeserializer.connect(loWriter.toString());
		check(loIn, loDeserializer.nextObject());
	}

	/** Malformed input fails: unknown or ill-typed XML elements, binary data cut short or with an unknown opcode. */
	@Test(timeout = 10000)
	public void malformedInputFails() throws Exception {
		// An unknown element, an Integer whose text is not a number, and an unknown class name;
		// each must raise SAXException, and a normal return reaches fail.
		for (final String lSXML : new String[] { "<what/>", "<num cls=\"java.lang.Integer\">x</num>", "<num cls=\"no.Such\">1</num>" }) {
			try {
				SerialRegistry.getRegistry().getDecoder((Object) ("<?xml version=\"1.0\"?>" + lSXML)).decodeNext();
				fail(lSXML);
			} catch (SAXException leExpected) {
			}
		}
		final ByteArrayOutputStream loBytes = new ByteArrayOutputStream();
		SerialRegistry.getRegistry().getEncoder("vcore", loBytes).encode(sample());
		// The first bad input is a valid encoding cut to half its length by integer division; the
		// second is a short array that the test treats as an unknown opcode.
		for (final byte[] layBad : new byte[][] { Arrays.copyOf(loBytes.toByteArray(), loBytes.size() / 2), { 0x7F, 0, 0, 0, 0, 0 } }) {
			try {
				new VCoreBinaryDecoder(new ByteArrayInputStream(layBad)).decodeNext();
				fail(Arrays.toString(layBad));
			} catch (IOException leExpected) {
			}
		}
	}

	/** An exception that its class cannot rebuild from a message fails the XML decoding, as it does the binary one. */
	@Test(timeout = 10000)
	public void unbuildableExceptionFails() throws Exception {
		final StringWriter loWriter = new StringWriter();
		// A further element follows the exception, so decoding the list must fail on the exception
		// itself.
		SerialRegistry.getRegistry().getEncoder("vcore", loWriter).encode(Arrays.asList(new UndeclaredThrowableException(null), "next"));
		try {
			SerialRegistry.getRegistry().getDecoder((Object) loWriter.toString()).decodeNext();
			fail(loWriter.toString());
		} catch (SAXException leExpected) {
		}
	}

	/** An object of each form's own type; Plain, named in its place, is of none of them. */
	public static class Typed implements ISerializable, XMLSerializable {
	}

	public static class Plain {
		/**
		 * Counts constructor calls. The refusal test asserts it stays 0, which shows that no
		 * decoder instantiated Plain before rejecting it.
		 */
		static int ciBuilt;

		public Plain() {
			ciBuilt++;
		}
	}

	/**
	 * Serializes a Typed with the given prefix; null is used for the DOM case.
	 */
	private static String objectXML(final String pSPrefix) throws IOException {
		final StringWriter loWriter = new StringWriter();
		final XMLObjectStringSerializer loSerializer = new XMLObjectStringSerializer(pSPrefix);
		loSerializer.setOutput(loWriter);
		loSerializer.serialize(new Typed());
		return loWriter.toString();
	}

	/** Each decoder refuses a class that is not of the type its form stands for, and builds none of it. */
	@Test(timeout = 10000)
	public void classOfAnotherTypeRefused() throws Exception {
		final String lSTyped = Typed.class.getName(), lSPlain = Plain.class.getName();
		final ByteArrayOutputStream loBytes = new ByteArrayOutputStream();
		SerialRegistry.getRegistry().getEncoder("vcore", loBytes).encode(new Typed());
		try {
			// ISO-8859-1 maps each byte to one char and back unchanged, so only the class name is
			// rewritten. The nested names "SerialFormsTest$Typed" and "SerialFormsTest$Plain" have
			// equal length, so the length of the encoded data is unchanged.
			new VCoreBinaryDecoder(new ByteArrayInputStream(loBytes.toString("ISO-8859-1").replace(lSTyped, lSPlain).getBytes("ISO-8859-1"))).decodeNext();
			fail("binary");
		} catch (IOException leExpected) {
		}
		final StringWriter loWriter = new StringWriter();
		SerialRegistry.getRegistry().getEncoder("vcore", loWriter).encode(new Typed());
		try {
			SerialRegistry.getRegistry().getDecoder((Object) loWriter.toString().replace(lSTyped, lSPlain)).decodeNext();
			fail("vcore XML");
		} catch (SAXException leExpected) {
		}
		final XMLObjectStringDeserializer loDeserializer = new XMLObjectStringDeserializer("vnet");
		loDeserializer.connect(objectXML("vnet").replace(lSTyped, lSPlain));
		try {
			loDeserializer.nextObject();
			fail("XMLObject string");
		} catch (SAXException leExpected) {
		}
		final XMLObjectDOMDeserializer loDOM = new XMLObjectDOMDeserializer();
		// The DOM deserializer is given the parsed Document as its first node instead of text.
		loDOM.setFirstNode(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(objectXML(null).replace(lSTyped, lSPlain)))));
		try {
			loDOM.nextObject();
			fail("XMLObject DOM");
		} catch (SAXException leExpected) {
		}
		// This check holds only while no other test in the run builds a Plain, since the counter
		// is static.
		assertEquals(0, Plain.ciBuilt);
	}
}
