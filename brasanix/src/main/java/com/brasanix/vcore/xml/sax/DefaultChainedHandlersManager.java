/*
 * Routes each SAX event either to the handler on top of a stack of ChainedHandler objects or, when
 * that stack is empty, to a wrapped root handler. The parser is given this manager, and the
 * wrapped handler's inherited startDocument pushes it onto the stack through pushHandler. Any
 * handler can later call startSubParse so that a sub-handler pushes itself and receives the
 * following events. When a sub-handler's inherited endDocument runs, popHandler exposes the
 * previous handler, which then receives endOfSubParse with the finished sub-handler.
 */
package com.brasanix.vcore.xml.sax;

import com.brasanix.vcore.util.FastStack;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * A DefaultChainedHandlersManager is a stack manager for
 * {@link ChainedHandler}.
 */
public class DefaultChainedHandlersManager
        extends ChainedHandler
        implements ChainedHandlersManager {

    /* private data */
    private final FastStack<ChainedHandler> coHandlerStack;
    /**
     * Cached top of coHandlerStack. pushHandler and popHandler keep it in step with the stack, and
     * it is null exactly when the stack is empty, which sends events to coWrapped.
     */
    private ChainedHandler coCurrentHandler;
    /**
     * Root handler that receives events whenever no handler is on the stack.
     */
    private ChainedHandler coWrapped;

    /**
     * Constructs a new ChainedHandlers manager with a null chained handler.
     */
    public DefaultChainedHandlersManager() {
        this( null );
    }

    /**
     * Constructs a new ChainedHandlers manager with an arbitrary
     * ChainedHandler.
     *
     * @param poWrapped        the {@link ChainedHandler} associated with
     *                         the manager
     */
    public DefaultChainedHandlersManager( ChainedHandler poWrapped ) {
        coHandlerStack = new FastStack<ChainedHandler>();
        setWrapped( poWrapped );
        // The manager is its own chain manager, so a startSubParse called on the manager registers
        // sub-handlers with this same stack.
        setChainManager( this );
        if ( poWrapped != null ) {
            // Without this, the wrapped handler's inherited startDocument would see a null manager
            // and push nothing, and every event would keep falling through to coWrapped.
            poWrapped.setChainManager( this );
        }
    }

    /**
     * Replaces the current {@link ChainedHandler} associated with the
     * manager.
     *
     * @param poWrapped the replacing ChainedHandler.
     */
    public void setWrapped( ChainedHandler poWrapped ) {
        /* remember the wrapped handler */
        coWrapped = poWrapped;
    }

    /**
     * Gets the {@link ChainedHandler} associated with the manager.
     *
     * @return the wrapped handler
     */
    public ChainedHandler getWrapped() {
        return coWrapped;
    }

    /*
        ChainedHandlersManager Interface Implementation
     */

    public ChainedHandler getCurrentHandler() {
        return coCurrentHandler;
    }

    /**
     * Example: with stack [root, sub], popping sub leaves [root] and makes root current; popping
     * again empties the stack, sets current to null, and routes later events back to coWrapped.
     */
    public void popHandler() {
        /* remove the current handler from the handler stack */
        coHandlerStack.pop();

        /* reset the current handler */
        if ( !coHandlerStack.isEmpty() ) {
            coCurrentHandler = coHandlerStack.peek();
        }
        else {
            coCurrentHandler = null;
        }
    }

    /**
     * The pushed handler becomes current at once, so the very next event reaches it, such as the
     * startElement replayed by the five-argument startSubParse.
     */
    public void pushHandler( ChainedHandler poHandler ) {
        coHandlerStack.push( poHandler );
        coCurrentHandler = poHandler;
    }

    /*
        SAX2 Directives Handling
     */

    public void characters(
            char[] ch,
            int start,
            int length)
            throws SAXException {
        // Every event method below follows this dispatch. With no current handler, coWrapped
        // receives the event, so a wrapped handler must be set before parsing starts.
        if ( coCurrentHandler != null ) {
            coCurrentHandler.characters( ch, start, length );
        }
        else {
            coWrapped.characters( ch, start, length );
        }
    }

    public void endDocument() throws SAXException {
        // Unlike the other events, endDocument has no fallback to coWrapped, so with an empty
        // stack it is dropped. A current handler that uses the inherited endDocument pops itself
        // and calls endOfSubParse on the handler below.
        if ( coCurrentHandler != null ) {
            coCurrentHandler.endDocument();
        }
    }

    public void endElement(
            String namespaceURI,
            String localName,
            String qName)
            throws SAXException {
        if ( coCurrentHandler != null ) {
            coCurrentHandler.endElement( namespaceURI, localName, qName );
        }
        else {
            coWrapped.endElement( namespaceURI, localName, qName );
        }
    }

    public void endPrefixMapping(
            String prefix)
            throws SAXException {
        if ( coCurrentHandler != null ) {
            coCurrentHandler.endPrefixMapping( prefix );
        }
        else {
            coWrapped.endPrefixMapping( prefix );
        }
    }

    public void ignorableWhitespace(
            char[] ch,
            int start,
            int length)
            throws SAXException {
        if ( coCurrentHandler != null ) {
            coCurrentHandler.ignorableWhitespace( ch, start, length );
        }
        else {
            coWrapped.ignorableWhitespace( ch, start, length );
        }
    }

    public void processingInstruction(
            String target,
            String data)
            throws SAXException {
        if ( coCurrentHandler != null ) {
            coCurrentHandler.processingInstruction( target, data );
        }
        else {
            coWrapped.processingInstruction( target, data );
        }
    }

    public void setDocumentLocator(
            Locator locator) {
        // The locator goes only to the handler that is current when this is called. A SAX parser
        // calls this before startDocument, while the stack is still empty, so coWrapped normally
        // receives it.
        if ( coCurrentHandler != null ) {
            coCurrentHandler.setDocumentLocator( locator );
        }
        else {
            coWrapped.setDocumentLocator( locator );
        }
    }

    public void skippedEntity(
            String name)
            throws SAXException {
        if ( coCurrentHandler != null ) {
            coCurrentHandler.skippedEntity( name );
        }
        else {
            coWrapped.skippedEntity( name );
        }
    }

    public void startDocument() throws SAXException {
        // With an empty stack this reaches coWrapped, whose inherited startDocument pushes it so
        // that it becomes the target of later events.
        if ( coCurrentHandler != null ) {
            coCurrentHandler.startDocument();
        }
        else {
            coWrapped.startDocument();
        }
    }

    public void startElement(
            String namespaceURI,
            String localName,
            String qName,
            Attributes atts)
            throws SAXException {
        if ( coCurrentHandler != null ) {
            coCurrentHandler.startElement( namespaceURI, localName, qName, atts );
        }
        else {
            coWrapped.startElement( namespaceURI, localName, qName, atts );
        }
    }

    public void startPrefixMapping(
            String prefix,
            String uri)
            throws SAXException {
        if ( coCurrentHandler != null ) {
            coCurrentHandler.startPrefixMapping( prefix, uri );
        }
        else {
            coWrapped.startPrefixMapping( prefix, uri );
        }
    }

    public void notationDecl(
            String name,
            String publicId,
            String systemId)
            throws SAXException {
        if ( coCurrentHandler != null ) {
            coCurrentHandler.notationDecl( name, publicId, systemId );
        }
        else {
            coWrapped.notationDecl( name, publicId, systemId );
        }
    }

    public void unparsedEntityDecl(
            String name,
            String publicId,
            String systemId,
            String notationName)
            throws SAXException {
        if ( coCurrentHandler != null ) {
            coCurrentHandler.unparsedEntityDecl( name, publicId, systemId, notationName );
        }
        else {
            coWrapped.unparsedEntityDecl( name, publicId, systemId, notationName );
        }
    }
}
