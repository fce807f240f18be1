package com.brasanix.vcore.monitor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

/**
 * Monitoring facility (at now, only invocation timing).
 * 
 *
 */
public class MonitoringFactory {
	
	/** The constructor to use on class <code>XMonitoringHandler</code>. */ 
	private static final Constructor<?> coMonitoringHandlerClassConstructor;
	
	/*
	 * Finds the most appropriate monitoring handler constructor fitting with the current JDK
	 */
	static {
		
		// Assumes the old-JDK path and switches only once the nanoTime lookup succeeds.
		boolean lbOldJDK = true;
		
		// JDK compatibility test
		try {
			// Looked up reflectively so this class still loads where nanoTime does not exist; a
			// null parameter array means a no-argument method.
			System.class.getMethod("nanoTime", (Class[])null);
			lbOldJDK = false;
			
		} catch (NoSuchMethodException leNotFound) {
			// this is an old JDK so ignore this exception !
		}
		
		// try to get the right constructor to use (standard or fine ?)
		Constructor<?> loMonitoringHandlerClassConstructor = null;
		try {

			if (lbOldJDK) {
				// Both handlers declare a public (Object) constructor, which getConstructor
				// requires.
				loMonitoringHandlerClassConstructor = StandardMonitoringHandler.class.getConstructor(Object.class);
				
			} else {
				loMonitoringHandlerClassConstructor = FineMonitoringHandler.class.getConstructor(Object.class);
			}
			
		} catch (NoSuchMethodException leNotFound) {
			// something went weird !
			
		} finally {
			// Assigned in finally so the final field is set exactly once; it stays null if no
			// constructor was found.
			coMonitoringHandlerClassConstructor = loMonitoringHandlerClassConstructor;
		}
	}

	/**
	 * Gets a monitored object out of the one that was provided. The underlying implementation uses the monitoring handler that provides 
	 * a timing of every method invocation that was made in the monitored object.
	 * 
	 * @param poObjectToMonitor The object to monitor 
	 * @return The monitored object that will time all method invocations, <code>null</code> if it could not be created
	 */
	public static Object getMonitoredObject(final Object poObjectToMonitor) {
		// poObjectToMonitor must be non-null; getClass would throw here, outside the try.
		Class<?> loClass = poObjectToMonitor.getClass();

		try {
			// getInterfaces returns only the interfaces the class itself declares, so methods
			// reachable only through inherited interfaces are not proxied.
			return Proxy.newProxyInstance(poObjectToMonitor.getClass().getClassLoader(), loClass.getInterfaces(), (InvocationHandler) coMonitoringHandlerClassConstructor.newInstance(poObjectToMonitor));			
			
		} catch (Throwable leInst) {
			// Any failure, including a null handler constructor, gives null instead of an
			// exception.
			return null;
		}
	}
}
