package com.brasanix.vcore.monitor;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * "Standard" monitoring handler, that uses {@link System#currentTimeMillis()} for precision.
 * <br><br>
 * High-frequency timings can be done with the {@link FineMonitoringHandler} class.
 * 
 *
 */
public class StandardMonitoringHandler implements InvocationHandler {

	/** The wrapped object. */
	private final Object coWrappedObject;

	
	/**
	 * Constructor of StandardMonitoringHandler.
	 * 
	 * @param poWrappedObject Object to monitor 
	 */
	public StandardMonitoringHandler(final Object poWrappedObject) {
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

		// Millisecond wall clock, so very short calls can report 0 ms.
		long llTime = System.currentTimeMillis();
		
		try {
			
			// Exceptions from the target reach the caller as thrown by the target, and the
			// finally block still prints the timing line.
			return poMethod.invoke(coWrappedObject, paoArgs);
			
		} catch (InvocationTargetException loException) {
			throw loException.getCause();
		} finally {
			// TODO redirect traces to specific log tool (Log4J, etc.)
			System.out.println(poMethod.getDeclaringClass().getName() + "." + poMethod.getName() + "() : " + (System.currentTimeMillis() - llTime) + " ms");
		}
	}

}
