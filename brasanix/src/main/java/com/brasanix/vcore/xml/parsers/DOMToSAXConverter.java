/*
 * Replays a W3C DOM subtree as SAX events for a content handler. parse wraps the walk in
 * startDocument and endDocument. parseNode visits a node and then each of its following siblings.
 * For an element it sends startElement, recurses into the children, then sends endElement; text
 * and CDATA nodes become characters. Other node types, such as comments, send nothing, but the
 * walk still moves on to their siblings. A handler must be set before parse is called.
 */
package com.brasanix.vcore.xml.parsers;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class DOMToSAXConverter {
	private ContentHandler	coContentHandler;
	/**
	 * One attribute list is reused for every element and cleared before each fill, so a handler
	 * must copy it if it keeps it.
	 */
	private AttributesImpl	coAttributes;

	public ContentHandler getContentHandler() {
		return coContentHandler;
	}

	public void setContentHandler(ContentHandler poHandler) {
		coContentHandler = poHandler;
	}

	public void parse( Node poNode )
		throws SAXException {
		coAttributes = new AttributesImpl();
		coContentHandler.startDocument();
		parseNode( poNode );
		coContentHandler.endDocument();
		// Released after the walk, so the list exists only while parse runs.
		coAttributes = null;
	}

	private void parseNode( Node poNode )
		throws SAXException {
		while (poNode != null) {
			switch (poNode.getNodeType()) {
			//
			// OPENING TAG
			//
				case Node.ELEMENT_NODE: {
					//
					// Generate attribute list
					//
					final NamedNodeMap loAttrs = poNode.getAttributes();
					int liSize = loAttrs.getLength();
					Node loAttr;
					coAttributes.clear();
					// fill in the attributes
					for (int loIter = 0; loIter < liSize; loIter++) {
						loAttr = loAttrs.item( loIter );
						// Every attribute is typed CDATA, and its namespace URI and local name are
						// passed on as the DOM reports them.
						coAttributes.addAttribute(
							loAttr.getNamespaceURI(),
							loAttr.getLocalName(),
							loAttr.getNodeName(),
							"CDATA",
							loAttr.getNodeValue() );
					}
					// 1. Do SAX Callback for "startElement"
					coContentHandler.startElement(
						poNode.getNamespaceURI(),
						poNode.getLocalName(),
						poNode.getNodeName(),
						coAttributes );
					// Recurse into children.
					parseNode( poNode.getFirstChild() );
					// Closing tag
					coContentHandler.endElement(
						poNode.getNamespaceURI(),
						poNode.getLocalName(),
						poNode.getNodeName() );
					break;
				}

				case Node.TEXT_NODE:
				case Node.CDATA_SECTION_NODE: {
					final char[] lacTest = poNode.getNodeValue().toCharArray();
					// Send the buffer to the content handler as characters
					coContentHandler.characters( lacTest, 0, lacTest.length );
					break;
				}
			}
			poNode = poNode.getNextSibling();
		}
	}
}
