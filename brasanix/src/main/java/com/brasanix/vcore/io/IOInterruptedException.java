/*
 * IOException subtype that adds no state, so catching IOException also catches it.
 */
package com.brasanix.vcore.io;

import java.io.IOException;

public class IOInterruptedException extends IOException {
    public IOInterruptedException() {
    }
    
    
    
    public IOInterruptedException( String pSMessage ) {
        super( pSMessage );
    }
}
