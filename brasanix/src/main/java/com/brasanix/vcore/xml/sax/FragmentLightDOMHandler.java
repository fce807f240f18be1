/*
 * Builds a light DOM tree from SAX events for the first element of a stream. startElement nests
 * each new XMLTag under the current tag and characters adds Text children. endElement climbs back
 * to the parent; when the root closes, it wraps the root in a LightDocument and calls
 * SAXAbortParsingException.abortParsing to end parsing. getDocument stays null until then.
 */
package com.brasanix.vcore.xml.sax;

import com.brasanix.vcore.resources.Resources;
import com.brasanix.vcore.xml.lightdom.LightDocument;
import com.brasanix.vcore.xml.lightdom.Text;
import com.brasanix.vcore.xml.lightdom.XMLTag;

import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FragmentLightDOMHandler extends DefaultHandler
{
	/**
	 * Optional name-to-text map used only by resolveEntity; may be null.
	 */
	private final Map<String, String> coEntities;
	private XMLTag coCurrentTag;
	private LightDocument coDocument;

    public FragmentLightDOMHandler()
    {
    	this(null);
    }

    public FragmentLightDOMHandler(Map<String,String> poEntities)
    {
        coEntities = poEntities;
        coDocument = null;
        coCurrentTag = null;
    }

    public Map<String, String> getEntities()
    {
        return coEntities;
    }

    public LightDocument getDocument()
    {
        return coDocument;
    }

    @Override
    public void startDocument() throws SAXException
    {
        coCurrentTag = null;
        // Cleared so a reused handler reports no document until a new root element closes.
        coDocument = null;
    }

    @Override
    public void startElement(final String pSUri, final String pSLocalName, final String pSName, final Attributes poAttributes) throws SAXException
    {
        if(coCurrentTag == null) {
            // The first element becomes the root: no parent, index 0.
            coCurrentTag = new XMLTag(pSName, poAttributes, null, 0);
        } else {
            // The index is the parent's child count before adding, so tags and text siblings are
            // numbered 0, 1, 2 in document order.
            XMLTag loTag = new XMLTag(pSName, poAttributes, coCurrentTag, coCurrentTag.getChildrenCount());
            coCurrentTag.addChild(loTag);
            coCurrentTag = loTag;
        }
    }

    @Override
    public void endElement(final String pSUri, final String pSLocalName, final String pSName) throws SAXException
    {
        // Each end tag must match the tag currently open, otherwise parsing fails with a localized
        // message.
        if(!pSName.equals(coCurrentTag.getName())) {
            throw new SAXException(Resources.getString(FragmentLightDOMHandler.class, "syntax_start_end_tag"));
        }

        // A null parent means the root itself is closing.
        if(coCurrentTag.getParent() == null) {
            coDocument = new LightDocument(coCurrentTag);
            SAXAbortParsingException.abortParsing();
        } else {
            coCurrentTag = coCurrentTag.getParent();
        }
    }

    @Override
    public void characters(char[] pacText, int piOffset, int piLength) throws SAXException
    {
        // Each SAX call adds its own Text node, so one run of text split across several calls
        // gives several nodes.
        coCurrentTag.addChild(new Text(new String(pacText, piOffset, piLength), coCurrentTag, coCurrentTag.getChildrenCount()));
    }

    public String resolveEntity(String pSName) throws SAXException
    {
        String lSEntity;

        // Unknown names, or no map at all, resolve to "".
        if(coEntities != null) {
            lSEntity = coEntities.get(pSName);
            if(lSEntity != null) {
                return lSEntity;
            }
        }
        return "";
    }
}
