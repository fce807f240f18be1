package com.brasanix.vcore.xml.sax;

/**
 * A ChainedHandlersManager is an interface that manages added and removed
 * ChainedHandler. This mechanism is useful when a SAX parser
 * needs to chain the job to many ChainedHandler
 */
public interface ChainedHandlersManager {
    /**
     * Gets the actual {@link ChainedHandler} in the chain.
     *
     * @return The actual {@link ChainedHandler} in the chain
     */
    ChainedHandler getCurrentHandler();

    /**
     * Removes the current {@link ChainedHandler} in the chain.
     */
    void popHandler();

    /**
     * Adds a new {@link ChainedHandler} to the chain.
     *
     * @param poHandler the {@link ChainedHandler} to add to the chain.
     */
    void pushHandler( ChainedHandler poHandler );
}
