package com.brasanix.ellidiss.server.http;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public class ServerHTTP 
{
	/**
	 * object of the server.
	 */
	HttpServer coServer = null;

	/**
	 * Constructor.
	 * 
	 * @param piPort port of the server.
	 */
	public ServerHTTP(int piPort) 
	{
		try 
		{
			InetSocketAddress addr = new InetSocketAddress(piPort);
			coServer = HttpServer.create(addr, 0);
			coServer.createContext("/marzhin",new ServerHandler());
			coServer.setExecutor(Executors.newCachedThreadPool());
		}
		catch(IOException e)
		{
			System.out.println("Error in server.");
			throw new RuntimeException("Error in server.", e);
		}
	}

	/**
	 * Start the HTTP server. 
	 */
	public void start()
	{
		coServer.start();
	}

	/**
	 * Stop the HTTP server.
	 */
	public void stop()
	{
		coServer.stop(5);
	}

}
