/*
 * Event handed to code listeners, carrying the firing entity as its source and the dispatch
 * transition it reports; Code fires it with TRANSITION_Complete when a pass ends.
 */
package com.brasanix.ellidiss.entity.code;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.thread.dispatchProtocol.EDispatchTransition;

import java.util.EventObject;

public class CodeEvent extends EventObject
{

	static final long serialVersionUID = 0L;
	/**
	 * TRANSITION_None is only the initializer, because the constructor always overwrites it.
	 */
	public EDispatchTransition cEDispatchTransition = EDispatchTransition.TRANSITION_None;

	public CodeEvent(IEntity poEntity, EDispatchTransition pEDispatchTransition)
	{
		super(poEntity);
		this.cEDispatchTransition = pEDispatchTransition;
	}
}
