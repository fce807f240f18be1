/*
 * Prints each entity error event to standard output as its tick, a space, then its error text.
 */
package com.brasanix.ellidiss.error;

import com.brasanix.ellidiss.entity.EntityErrorEvent;
import com.brasanix.ellidiss.entity.IEntityErrorListener;

public class ErrorManager implements IEntityErrorListener
{
	@Override
	public void onEntityError(EntityErrorEvent poEvent)
	{
		System.out.println(String.valueOf(poEvent.clTick) + " " + poEvent.cSError);
	}
}
