/*
 * Console client for the line server on port 2000 of localhost. main polls the socket and standard
 * input in a single loop: any ready reply line is printed with a ZZ prefix, and each typed line is
 * sent to the server. Typing END stops the loop, after which ***CLOSE*** is sent and the writer,
 * scanner and socket are closed. DataThread is a reader thread that prints incoming lines the same
 * way, and the constructor starts one for a given socket.
 */
package com.brasanix.ellidiss.server;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Scanner;

public class ClientTest
{
	final static int port = 2000;
	
	public class DataThread extends Thread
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
				BufferedReader loReader = new BufferedReader(new InputStreamReader(coClientSocket.getInputStream()));
				
				System.out.println("e");
				int k = 1;
				while(k==1)
				{
					if(loReader.ready())
					{
						System.out.println("g");
						System.out.println("ZZ : " + loReader.readLine());
					}					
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

	public ClientTest(Socket socket)
	{
		DataThread dataThread = new DataThread(socket);
		dataThread.start();
	}
	
	public static void main(String[] args) throws Exception 
	{
		Socket socket = new Socket("localhost", port);
		System.out.println("SOCKET = " +socket);
		BufferedReader loReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		PrintWriter pred = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
		Scanner sc = new Scanner(System.in);

		String in = new String();
		// The check runs after the typed line was already sent, so the server receives END as an
		// ordinary message before ***CLOSE***.
		while (in.equals("END") != true)
		{
			if(loReader.ready())
			{
				System.out.println("ZZ : " + loReader.readLine());
			}
			if(System.in.available() > 0)
			{
				in = sc.nextLine();
				pred.println(in);
			}
			
			
		}
		System.out.println("***CLOSE***");
		pred.println("***CLOSE***");
		pred.close();
		sc.close();
		socket.close();
	}

}
