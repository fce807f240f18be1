package com.brasanix.vcore.xml.sax;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A FragmentHandler doesn't try to parse an entire document :)
 * It limits the parsing to the first element of the document
 */
public class FragmentHandler extends ProxyDefaultHandler
{
    /** Holds, while parsing, the name of the root tag
     */
    private String cSRootTag;

    /** While parsing, use this value as a end document notifier.
     * When this value drops back to 0, parsing stops
     */
    private int ciEndNotifier;

	/**
     * Initializes the handler.
     * 
     * @throws SAXException sax error.
     */
    @Override
    public void startDocument() throws SAXException
    {
        cSRootTag = null;
        ciEndNotifier = 0;
        super.startDocument();
    }

    /**
     * Records the root tag and counts the nested occurrences of it.
     * 
     * @param pSUri namespace URI.
     * @param pSLocalName local name.
     * @param pSName tag name.
     * @param poAttributes tag attributes.
     * @exception SAXException sax error.
     */
    @Override
    public void startElement(final String pSUri, final String pSLocalName, final String pSName, final Attributes poAttributes) throws SAXException
    {
        if(cSRootTag == null) {
            cSRootTag = pSName;
        }

        if(pSName.equals(cSRootTag)) {
            ciEndNotifier++;
        }

        super.startElement(pSUri, pSLocalName, pSName, poAttributes);
    }

    /**
     * When is a tag matches the end tag of the root tag, stop parsing immediately :)
     * 
     * @param pSUri namespace URI.
     * @param pSLocalName local name.
     * @param pSName tag name.
     * @exception SAXException sax error.
     */
    @Override
    public void endElement(final String pSUri, final String pSLocalName, final String pSName) throws SAXException
    {
        super.endElement(pSUri, pSLocalName, pSName);

        if(cSRootTag != null) {
            if(pSName.equals(cSRootTag) && --ciEndNotifier == 0) {
                SAXAbortParsingException.abortParsing();
            }
        }
    }
}
