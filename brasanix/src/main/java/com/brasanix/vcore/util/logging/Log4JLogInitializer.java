package com.brasanix.vcore.util.logging;

/**
 * Initializes Log4J.
 *
 */

public class Log4JLogInitializer
{
    /**
     * Hidden constructor.
     */

    private Log4JLogInitializer()
    {}    
    
    /**
     * Runs the initializer.
     */

    public static void init()
    {
        
        
        
    }
}
