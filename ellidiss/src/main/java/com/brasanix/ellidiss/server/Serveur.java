/*
 * Single-connection line server: start binds the port and launches the thread, and run accepts one
 * client and echoes each line back numbered until ***CLOSE*** arrives, then reports the count and
 * closes the link. Example: lines a, b, then ***CLOSE*** give the replies Message 1: a, Message 2:
 * b and 2 messages received. finalize closes the server socket if one was bound.
 */
package com.brasanix.ellidiss.server;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Scanner;

public class Serveur extends Thread
{	
	/**
	 * Shared by all instances; the port constructor overwrites it for every instance.
	 */
	static int ciPort = 8080;
	protected ServerSocket coServerSocket = null;
	
	
	public Serveur()
	{	
	}
	
	public Serveur(int piPort)	{
		
		ciPort = piPort;
}
	
	public void start()
	{
		try
		{
			coServerSocket	= new ServerSocket(ciPort);	
			super.start();
		}
		catch (IOException e)
		{
			System.out.println("SOCKET ERROR : " + e.getMessage());
		}

	}
	
	public void run()
	{	
		Socket link = null;
		if (coServerSocket != null)
		{	
		try 
		{
		link = coServerSocket.accept();
		Scanner input = new Scanner(link.getInputStream());
		PrintWriter output = new PrintWriter(link.getOutputStream(), true);
		int numMessages = 0;
		String message = input.nextLine();
		while(!message.equals("***CLOSE***"))
		{ 
			System.out.println("Message received. " + message + "");
            numMessages++;
            output.println("Message " + numMessages + ": " + message);
            message = input.nextLine(); 
		}
		output.println(numMessages + " messages received.");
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
			link.close();
			
		} 

		catch (IOException ioEx) 
		{
			
			System.out.println("Unable to disconnect!");
			System.exit(1);
		}
	}
		}
	} 

public void finalize() 
{		
	if (coServerSocket != null)
		try {
			coServerSocket.close();
		} catch (IOException e) {
		}
}
	
public static void main(String[] args) {
	System.out.println("Opening port...\n");            
 	Serveur loServerSocket = new Serveur(2000);
 	loServerSocket.start();
 }

}
