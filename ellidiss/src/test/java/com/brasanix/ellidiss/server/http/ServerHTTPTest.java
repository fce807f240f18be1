package com.brasanix.ellidiss.server.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;

import com.brasanix.ellidiss.simulator.SimulatorControl;

import org.junit.Test;

/**
 * The simulator parameter changes the tick time over HTTP, and /marzhin serves the page and its images.
 */
public class ServerHTTPTest
{
	@Test(timeout = 20000)
	public void testSimulatorParameterAndPage() throws Exception
	{
		ServerHTTP loServer = new ServerHTTP(0);
		loServer.start();
		String lSBase = "http://127.0.0.1:" + loServer.coServer.getAddress().getPort() + "/marzhin";
		try
		{
			assertTrue(get(lSBase + "?simulator=250").contains("<b>Change time between tick OK : 250ms</b>"));
			// The page is the classpath resource, served as it is.
			assertEquals(new String(getClass().getClassLoader().getResourceAsStream("META-INF/httpserver/marzhin/index.html").readAllBytes(), "UTF-8"), get(lSBase));
		}
		finally
		{
			loServer.coServer.stop(0);
		}
	}

	/**
	 * Every parameter of a query is processed and answered in one page, which names the wrong one.
	 */
	@Test(timeout = 20000)
	public void testTwoParameters() throws Exception
	{
		ServerHTTP loServer = new ServerHTTP(0);
		loServer.start();
		try
		{
			String lSBody = get("http://127.0.0.1:" + loServer.coServer.getAddress().getPort() + "/marzhin?simulator=300&unknown=1");
			assertTrue(lSBody, lSBody.contains("Unknowned type or no plugin found for HTTP parameter &#39;unknown&#39;"));
			assertEquals(300, SimulatorControl.getInstance().getTimeBetweenTick());
		}
		finally
		{
			loServer.coServer.stop(0);
		}
	}

	/**
	 * An image resource is served byte for byte.
	 */
	@Test(timeout = 20000)
	public void testImageServedAsItIs() throws Exception
	{
		ServerHTTP loServer = new ServerHTTP(0);
		loServer.start();
		try
		{
			InputStream loStream = new URL("http://127.0.0.1:" + loServer.coServer.getAddress().getPort() + "/marzhin/test.png").openStream();
			assertArrayEquals(getClass().getClassLoader().getResourceAsStream("META-INF/httpserver/marzhin/test.png").readAllBytes(), loStream.readAllBytes());
			loStream.close();
		}
		finally
		{
			loServer.coServer.stop(0);
		}
	}

	private static String get(String pSURL) throws Exception
	{
		InputStream loStream = new URL(pSURL).openStream();
		String lSBody = new String(loStream.readAllBytes(), "UTF-8");
		loStream.close();
		return lSBody;
	}
}
