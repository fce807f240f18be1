/*
 * Each string case encodes a text, compares it with an exact expected string, then decodes it back
 * to the source. Binary data goes to two lowercase hex digits per byte and back. HTML colors are
 * parsed from hex, rgb() and name forms, and encoded as #rrggbb.
 */
package com.brasanix.junit.vcore.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.brasanix.vcore.xml.HTMLToolkit;
import com.brasanix.vcore.xml.XMLToolkit;

import java.awt.Color;
import java.text.ParseException;

import org.junit.Test;

/**
 * Entity encoding and decoding of XML and HTML text, bytes as XML hexadecimal, HTML colors.
 */
public class XMLHTMLToolkitTest {
    @Test(timeout = 10000)
    public void testXMLStringRoundTrip() {
        // The text holds all five characters that XML encoding escapes: < > & " and '.
        final String lSText = "<a href=\"x\">Tom & Jerry's</a>&";
        final String lSEncoded = XMLToolkit.encodeString(lSText);
        assertEquals("&lt;a href=&quot;x&quot;&gt;Tom &amp; Jerry&apos;s&lt;/a&gt;&amp;", lSEncoded);
        assertEquals(lSText, XMLToolkit.decodeString(lSEncoded));
        // A string with nothing to escape comes back as the same instance; é is not escaped by XML
        // encoding.
        assertSame("plain é", XMLToolkit.encodeString("plain é"));
        // Numeric references, decimal and hexadecimal.
        assertEquals("A=A, é!", XMLToolkit.decodeString("&#65;=&#x41;, &#233;!"));
    }

    @Test(timeout = 10000)
    public void testHTMLStringRoundTrip() {
        // Mixes characters that have HTML names (é, ë, €, ½), markup characters, and Ā (U+0100). Ā
        // gets no name here, so it falls back to &#256;.
        final String lSText = "Café \"Noël\" <b>1 € & 2 ½</b> Ā";
        final String lSNamed = HTMLToolkit.encodeStringWithNamedEntities(lSText);
        assertEquals("Caf&eacute; &quot;No&euml;l&quot; &lt;b&gt;1 &euro; &amp; 2 &frac12;&lt;/b&gt; &#256;", lSNamed);
        // The decimal form numbers every non-ASCII character but keeps the named forms for quot,
        // lt, gt and amp.
        assertEquals("Caf&#233; &quot;No&#235;l&quot; &lt;b&gt;1 &#8364; &amp; 2 &#189;&lt;/b&gt; &#256;",
                HTMLToolkit.encodeStringWithDecimalEntities(lSText));
        // The hex form is lowercase and unpadded: é gives &#xe9; and Ā gives &#x100;.
        assertEquals("Caf&#xe9; &quot;No&#xeb;l&quot; &lt;b&gt;1 &#x20ac; &amp; 2 &#xbd;&lt;/b&gt; &#x100;",
                HTMLToolkit.encodeStringWithHexaEntities(lSText));
        assertEquals(lSText, HTMLToolkit.decodeString(lSNamed));
        assertEquals(lSText, HTMLToolkit.decodeString(HTMLToolkit.encodeStringWithDecimalEntities(lSText)));
        assertEquals(lSText, HTMLToolkit.decodeString(HTMLToolkit.encodeStringWithHexaEntities(lSText)));
        // Unknown names give '?', an unterminated entity is kept as it is.
        assertEquals("it's ? & more", HTMLToolkit.decodeString("it&apos;s &nosuch; & more"));
        // The non-breaking space decodes to 0xA0, also when tags are stripped.
        assertEquals("1\u00A0km", HTMLToolkit.decodeStripString("<b>1&nbsp;km</b>"));
    }

    @Test(timeout = 10000)
    public void testBinaryAsXMLHexa() {
        final byte[] layAll = new byte[256];
        for (int i = 0; i < 256; i++) {
            // Covers every byte value from -128 to 127; index 0 holds -128 (0x80) and index 255
            // holds 127 (0x7f).
            layAll[i] = (byte) (i - 128);
        }
        final String lSHexa = XMLToolkit.encodeBinaryToXMLHexa(layAll);
        // Two hex digits per byte: 256 × 2 = 512.
        assertEquals(512, lSHexa.length());
        // "8081" comes from the bytes -128 and -127, and "7f" from the last byte, 127.
        assertEquals("80817f", lSHexa.substring(0, 4) + lSHexa.substring(510));
        assertArrayEquals(layAll, XMLToolkit.decodeXMLHexaToBinary(lSHexa));
        // Offset 1 with length 3 takes the bytes 10, -1 and 0, which give "0a", "ff" and "00".
        assertEquals("0aff00", XMLToolkit.encodeBinaryToXMLHexa(new byte[] { 1, 10, -1, 0, 2 }, 1, 3));
        // Decoding accepts either case: "Ab" is 0xAB = 171, which is -85 as a byte.
        assertArrayEquals(new byte[] { 10, -1, -85 }, XMLToolkit.decodeXMLHexaToBinary("0AFfAb"));
    }

    @Test(timeout = 10000)
    public void testHTMLColors() throws ParseException {
        // Each digit of the short form is doubled: a gives aa = 170, b gives 187, c gives 204. In
        // "#abcd", d gives the alpha 221.
        assertEquals(new Color(170, 187, 204), HTMLToolkit.decodeHTMLColor("#abc"));
        assertEquals(new Color(170, 187, 204, 221), HTMLToolkit.decodeHTMLColor("#abcd"));
        assertEquals(new Color(10, 255, 0), HTMLToolkit.decodeHTMLColor("#0aFF00"));
        // In eight digits, the last pair is alpha: 0x80 = 128.
        assertEquals(new Color(255, 0, 0, 128), HTMLToolkit.decodeHTMLColor("#ff000080"));
        // 50% of 255 gives 127, 300 is capped at 255, and spaces around the values are accepted.
        assertEquals(new Color(10, 127, 255), HTMLToolkit.decodeHTMLColor("rgb(10, 50%, 300 )"));
        // A capitalised name is matched here.
        assertEquals(new Color(0, 0, 128), HTMLToolkit.decodeHTMLColor("Navy"));
        // Too few hex digits, an rgb with two values, and an unknown name each raise
        // ParseException.
        for (final String lSBad : new String[] { "#12", "rgb(1,2)", "mauve" }) {
            try {
                HTMLToolkit.decodeHTMLColor(lSBad);
                fail(lSBad);
            } catch (final ParseException leExpected) {
                // expected
            }
        }
        // Encoding drops alpha and pads each component to two lowercase digits; it decodes back.
        assertEquals("#0aff00", HTMLToolkit.encodeHTMLHexaColor(new Color(10, 255, 0, 7)));
        // These colors are opaque, so the alpha dropped by encoding does not spoil the equality.
        for (final Color loColor : new Color[] { Color.black, Color.white, new Color(1, 128, 254) }) {
            assertEquals(loColor, HTMLToolkit.decodeHTMLColor(HTMLToolkit.encodeHTMLHexaColor(loColor)));
        }
    }
}
