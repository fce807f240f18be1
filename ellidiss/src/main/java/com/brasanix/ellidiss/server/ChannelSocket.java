/*
 * Runs a TCP server thread that accepts clients on a port and serves each one on its own
 * CommandThread. start binds the ServerSocket before starting the thread, so run loops only when
 * binding succeeded, and then accepts connections forever. Each CommandThread reads lines until
 * the literal ***CLOSE*** and answers every line with the same fixed reply, Message 0.
 */
package com.brasanix.ellidiss.server;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Scanner;

public class ChannelSocket extends Thread
{
	/**
	 * Static, so the port given to any constructor becomes the port for every instance started
	 * afterwards; the default is 8080 and main uses 2000.
	 */
	static int ciPort = 8080;
	protected ServerSocket coServerSocket = null;
	
	public ChannelSocket()
	{	
	}
	
	public ChannelSocket(int piPort)	{
		
		ciPort = piPort;
	}
	
	public static void main(String[] args) {
		System.out.println("Opening port...");            
		ChannelSocket loServerSocket = new ChannelSocket(2000);
		loServerSocket.start();
	}
		
	/**
	 * If binding fails the error is printed and Thread.start is never called, so no thread runs.
	 */
	public void start()
	{
		try
		{
			coServerSocket = new ServerSocket(ciPort);	
			super.start();
		}
		catch (IOException e)
		{
			System.out.println("SOCKET ERROR : " + e.getMessage());
		}

	}
	
	public void run()
	{	
		if (coServerSocket != null)
		{	
			while(true)
			{
				try {
					Socket clientSocket = coServerSocket.accept();
										
					CommandThread loCommandThread = new CommandThread(clientSocket);
					loCommandThread.start();
					
				} catch (IOException e) {
					System.out.println(e);
				}	
			}
		}
	} 
	
	class CommandThread extends Thread
	{
		private Socket coClientSocket = null;
		
		public CommandThread(Socket poClientSocket)
		{
			this.coClientSocket = poClientSocket;
		}
		
		public void run() 
		{
			try 
			{
				Scanner input = new Scanner(coClientSocket.getInputStream());
				PrintWriter output = new PrintWriter(coClientSocket.getOutputStream(), true);
				
				
				System.out.println("az0");
				// If the client disconnects before sending ***CLOSE***, nextLine throws
				// NoSuchElementException, which is not an IOException; the finally block still
				// closes the socket.
				String message = input.nextLine();
				System.out.println("az1");
				while(!message.equals("***CLOSE***"))
				{ 
					System.out.println("Message received. " + message + "");
					output.println("Message " + 0);
	                message = input.nextLine(); 
				}
				input.close();
			} 
			catch (IOException ioEx) 
			{
				ioEx.printStackTrace();
			} 
			finally 
			{	
				try 
				{
					System.out.println("\n* Closing connection... *");
					coClientSocket.close();
				} 
				catch (IOException ioEx) 
				{
					System.out.println("Unable to disconnect!");
					// A failure to close the socket ends the whole JVM, not just this thread.
					System.exit(1);
				}
			}
		}
	}

	/**
	 * Writes numbered lines, starting at Message 1, to its socket.
	 */
	class DataThread extends Thread
	{
		private Socket coClientSocket = null;
		
		public DataThread(Socket poClientSocket)
		{
			this.coClientSocket = poClientSocket;
		}
		
		public void run() 
		{
			try 
			{
				PrintWriter output = new PrintWriter(coClientSocket.getOutputStream(), true);							
				int numMessages = 0;
				while(numMessages != -1)
				{ 
					output.println("Message " + (++numMessages));
				}
			} 
			catch (IOException ioEx) 
			{
				ioEx.printStackTrace();
			} 
			finally 
			{	
				try 
				{
					System.out.println("\n* Closing connection... *");
					coClientSocket.close();
				} 
				catch (IOException ioEx) 
				{
					System.out.println("Unable to disconnect!");
					System.exit(1);
				}
			}
		}
	}
}
