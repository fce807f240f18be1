package com.brasanix.junit.vcore.xml;

import static org.junit.Assert.assertEquals;

import com.brasanix.vcore.xml.parsers.FragmentXMLParser;
import com.brasanix.vcore.xml.parsers.OnFlySAXParser;
import com.brasanix.vcore.xml.parsers.SAXTokenizer;
import com.brasanix.vcore.xml.sax.DefaultChainedHandlersManager;
import com.brasanix.vcore.xml.sax.FragmentLightDOMHandler;
import com.brasanix.vcore.xml.sax.FragmentTokenHandler;
import com.brasanix.vcore.xml.sax.ProxyChainedHandler;
import com.brasanix.vcore.xml.sax.Serializer;

import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The fragment parser feeding a light DOM through the chained handlers, and one token per parse;
 * the on-the-fly parser and the SAX tokenizer feeding a serializer.
 */
public class XMLParsersTest {

    /** A parse reads one fragment, or one token; an empty tag's end is the token after its start. */
    @Test(timeout = 10000)
    public void testFragmentParser() throws Exception {
        final FragmentXMLParser loParser = new FragmentXMLParser();
        final FragmentLightDOMHandler loDOM = new FragmentLightDOMHandler();
        loParser.setHandler(new DefaultChainedHandlersManager(new ProxyChainedHandler(loDOM, false)));
        loParser.connect("<a x='1'>hi<b/></a>");
        loParser.parse();
        assertEquals("<a x='1'>\nhi<b/>\n</a>\n", loDOM.getDocument().getRootTag().toString());
        // A comment is skipped, and what follows it is read as usual.
        loParser.connect("<a x='1'><!-- c -->hi<b/></a>");
        loParser.parse();
        assertEquals("<a x='1'>\nhi<b/>\n</a>\n", loDOM.getDocument().getRootTag().toString());

        final FragmentTokenHandler loTokens = new FragmentTokenHandler();
        final List<String> loNames = new ArrayList<String>();
        loParser.setHandler(loTokens);
        loParser.connect("<a><b/><c x='1'/></a>");
        while (loNames.size() < 6) {
            loParser.parse();
            loNames.add(loTokens.getTagName());
        }
        assertEquals(Arrays.asList("a", "b", "/b", "c", "/c", "/a"), loNames);
    }

    /** The declaration is written once; start tags keep their attributes, empty ones included. */
    @Test(timeout = 10000)
    public void testSerializerOutput() throws Exception {
        StringWriter loWriter = new StringWriter();
        final OnFlySAXParser loParser = new OnFlySAXParser();
        loParser.setHandler(new Serializer(loWriter));
        loParser.parse(ByteBuffer.wrap("<?xml version=\"1.0\" encoding=\"UTF-8\"?><a>t</a>".getBytes("UTF-8")));
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<a>t</a>", loWriter.toString());

        loWriter = new StringWriter();
        new SAXTokenizer(new Serializer(loWriter)).parse("<a x='1'><b>hi</b><c y=\"2\"/></a>");
        assertEquals("<a x=\"1\"><b>hi</b><c y=\"2\"></c></a>", loWriter.toString());
    }

    /** The on-the-fly parser decodes each entity of an attribute value once. */
    @Test(timeout = 10000)
    public void testOnFlyAttributeEntities() throws Exception {
        final AttributesImpl loAttributes = new AttributesImpl();
        final OnFlySAXParser loParser = new OnFlySAXParser();
        loParser.setHandler(new DefaultHandler() {
            @Override
            public void startElement(String pSUri, String pSLocalName, String pSName, Attributes poAttributes) {
                loAttributes.setAttributes(poAttributes);
            }
        });
        loParser.parse(ByteBuffer.wrap("<?xml version=\"1.0\"?><a x='Tom &amp; Jerry'/>".getBytes("UTF-8")));
        assertEquals("Tom & Jerry", loAttributes.getValue("x"));
    }
}
