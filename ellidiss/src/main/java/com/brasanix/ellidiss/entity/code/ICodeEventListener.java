/*
 * Callback interface that receives each CodeEvent through onCodeEvent.
 */
package com.brasanix.ellidiss.entity.code;

import java.util.EventListener;

public interface ICodeEventListener extends EventListener
{
    void onCodeEvent( CodeEvent poEvent );
}
