/*
 * Lists the thread transitions: none, complete, resume, preempt, dispatch, and blocking or
 * unblocking around resources and subprogram calls.
 */
package com.brasanix.ellidiss.entity.thread.dispatchProtocol;

public enum EDispatchTransition {

	TRANSITION_None,
	TRANSITION_Complete,
	TRANSITION_Resume,
	TRANSITION_Preempt,
	TRANSITION_Dispatch,
	TRANSITION_Block_due_to_get_Resource,
	TRANSITION_Unblock_due_to_release_Resource,
	TRANSITION_Block_due_to_call_subprogram, 
	TRANSITION_Unblock_due_to_return_from_subprogram
	
}
