package com.brasanix.vcore.monitor;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * "Fine" monitoring handler, that uses {@link System#nanoTime()} for a better time precision.
 * <br><br>
 * This handler can only be used if <code>nanoTime()</code> is defined in class {@link System}.
 * 
 *
 */
public class FineMonitoringHandler implements InvocationHandler {

	/** The wrapped object. */
	private final Object coWrappedObject;

	
	/**
	 * Constructor of FineMonitoringHandler.
	 * 
	 * @param poWrappedObject Object to monitor 
	 */
	public FineMonitoringHandler(final Object poWrappedObject) {
		super();
		
		this.coWrappedObject = poWrappedObject;
	}

	/*------------------------------------------------------------------------------------------------------------------------------*\
	|* 														InvocationHandler															*|
	\*------------------------------------------------------------------------------------------------------------------------------*/
	
	/**
	 * {@inheritDoc}
	 */	
	public Object invoke(Object poProxy, Method poMethod, Object[] paoArgs) throws Throwable {

		// Start mark in nanoseconds, taken before the call so the timing line in the finally block
		// covers both normal and failing calls. The elapsed value is divided by 1E06 to print
		// milliseconds, e.g. 2500000 ns prints as 2.5 ms.
		long llTime = System.nanoTime();
		
		try {
			// The target is the wrapped object, never the proxy, because invoking on the proxy
			// would re-enter this handler.
			return poMethod.invoke(coWrappedObject, paoArgs);
			
		} catch (InvocationTargetException lePb) {
			
			System.err.println("Fatal error :");
			// Only the cause's stack trace is printed; the cause itself is rethrown in place
			// of the reflection wrapper.
			lePb.getCause().printStackTrace();
			throw lePb.getCause();
			
		} finally {
			
			// TODO redirect traces to specific log tool (Log4J, etc.)
			System.out.println(poMethod.toString() + " : " + ((System.nanoTime() - llTime) / 1E06) + " ms");
		}
	}

}
