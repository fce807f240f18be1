package com.brasanix.vcore.util;

import java.util.EventListener;

//-----------------------------------------------------------------------------
/**
	* Allows changes in a cache to be notified. The changes being notified can
	* concern the addition, removal or expiration of an entry.
	*/
public interface CacheListener extends EventListener
{	
	//-------------------------------------------------------------------------
	/**
	* Notify a change of the content of the cache.
	*
	* @param eo Event
	*/
	void contentChanged(CacheEvent eo);

}
