/*
 * ChronogramTextRendering draws each of these six states with its own character.
 */
package com.brasanix.ellidiss.entity.thread;

/**
 * Thread activity state.
 */
public enum EThreadState {
  THREAD_STATE_NONE, THREAD_STATE_READY, THREAD_STATE_RUNNING, THREAD_STATE_AWAITING_RESOURCE,
  THREAD_STATE_AWAITING_RETURN, THREAD_STATE_SUSPENDED;
}
