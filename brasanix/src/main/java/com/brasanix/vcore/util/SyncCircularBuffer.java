/*
 * Makes each of add, available, clear and get on the inherited circular buffer run under this
 * object's lock, so one thread's call finishes before another's starts.
 */
package com.brasanix.vcore.util;

/**
 * Synchronized version of the circular buffer.
 */
public class SyncCircularBuffer extends CircularBuffer {
	public SyncCircularBuffer() {
	}

	public SyncCircularBuffer(final int piInternalSize) {
		super(piInternalSize);
	}

	@Override
	public synchronized void add(final Object poObject) {
		super.add(poObject);
	}

	@Override
	public synchronized int available() {
		return super.available();
	}

	@Override
	public synchronized void clear() {
		super.clear();
	}

	@Override
	public synchronized Object get() {
		return super.get();
	}
}
