package com.brasanix.vcore.xml.sax;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A ChainedHandler is a SAX2 parser handler which can be used with the
 * {@link DefaultChainedHandlersManager}.
 * It can process parts of the document then return the result back to the
 * "parent" handler.
 */
public abstract class ChainedHandler extends DefaultHandler {
    /* protected data */
    protected ChainedHandlersManager coManager;

    /** the document locator */
    private Locator coLocator;

    public void setChainManager( ChainedHandlersManager poManager ) {
        coManager = poManager;
    }

    /**
     * Pushing this handler makes it the manager's current handler, so the manager sends later
     * events here. With no manager, nothing is pushed and events are not redirected.
     */
    public void startDocument() throws SAXException {
        if ( coManager != null ) {
            coManager.pushHandler( this );
        }
    }

    public void endDocument() throws SAXException {
        if ( coManager != null ) {
            /* end document, remove my handler and notify the new current handler that
             * a sub-parse occurs
             */
            coManager.popHandler();
            // After the pop, the new top is the handler that started this sub-parse. It gets this
            // handler back so it can collect the result. If the stack is now empty, no handler is
            // notified.
            ChainedHandler loHandler = coManager.getCurrentHandler();
            if ( loHandler != null ) {
                loHandler.endOfSubParse( this );
            }
        }
    }

    public void setDocumentLocator( Locator poLocator ) {
        this.coLocator = poLocator;
    }

    /**
     * get this sax parser document locator. any subclass can use
     * the document locator to print contextual information about errors.
     *
     * @return the document locator of the sax parser.
     */
    protected Locator getDocumentLocator() {
        return coLocator;
    }

    /**
     * switch to a sub-document (xml document with a different structure) to parse.
     * the sub-document result is returned when the sub-handler see's its document END.
     *
     * @param poSubHandler - handler used to process the new sub-document.
     */
    protected void startSubParse( ChainedHandler poSubHandler ) throws SAXException {
        if ( poSubHandler != null ) {
            // The sub-handler must share this manager before startDocument runs, because
            // startDocument pushes only when a manager is set. A null sub-handler is ignored and
            // events stay with this handler.
            poSubHandler.setChainManager( coManager );
            poSubHandler.startDocument();
        }
    }

    /**
     * switch to a sub-document (xml document with a different structure) to parse.
     * the sub-document result is returned when the sub-handler see's its document END.
     *
     * @param poSubHandler - handler used to process the new sub-document.
     */
    protected void startSubParse( ChainedHandler poSubHandler, String pSUri, String pSLocalName, String pSName, Attributes poAttributes ) throws SAXException {
        if ( poSubHandler != null ) {
            poSubHandler.setChainManager( coManager );
            poSubHandler.startDocument();
            // The element that triggered the switch is replayed so the sub-handler, already
            // current, sees it as its first element.
            poSubHandler.startElement( pSUri, pSLocalName, pSName, poAttributes );
        }
    }

    /**
     * this method is called when a sub-document result must be processed.
     *
     * @param poSubHandler - the sub-handler used to create results.
     */
    protected void endOfSubParse( ChainedHandler poSubHandler ) throws SAXException {
    }
}
