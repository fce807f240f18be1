/*
 * Command-line client that forwards a small set of simulator commands to a server on port 8900 of
 * the local host. main reads lines until q, quit or end of input and passes each one to
 * processCommand. processCommand keeps only the first two whitespace tokens and sends them only
 * for the simulator command with one of the values p, pause, r, resume, e, exit, v or version,
 * compared case-insensitively. Each accepted command opens a new SocketChannel, writes the UTF-8
 * bytes and closes the channel.
 */
package com.brasanix.ellidiss.server;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Scanner;
import java.util.StringTokenizer;

public class NIOClient 	
{
	private static final int DEFAULT_COMMAND_PORT = 8900;

	public void sendToServer(String message)
	{

		try {
			Charset charset = Charset.forName("UTF-8");
			CharsetEncoder encoder = charset.newEncoder();

			ByteBuffer buf;
			buf = encoder.encode(CharBuffer.wrap(message));

			try (SocketChannel socketChannel = SocketChannel.open()) {
				socketChannel.connect(new InetSocketAddress(InetAddress.getLocalHost(),
						NIOClient.DEFAULT_COMMAND_PORT));
				socketChannel.write(buf);
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}

	}

	public void processCommand(String pSCommand)
	{
		String lSCommandName = "";
		String lSCommandValue = "";
		// Example: "Simulator  PAUSE extra" gives name Simulator and value PAUSE; the third token
		// is ignored and "Simulator PAUSE" is sent with its original case.
		StringTokenizer st = new StringTokenizer(pSCommand);

		if (st.hasMoreTokens())
		{
			lSCommandName = st.nextToken();
		}

		if (st.hasMoreTokens())
		{
			lSCommandValue = st.nextToken();
		}


		if ("simulator".equals((lSCommandName.toLowerCase()) ))
		{
			if 	(("p".equals(lSCommandValue.toLowerCase())) 
					|| ("pause".equals(lSCommandValue.toLowerCase()))
					|| ("r".equals(lSCommandValue.toLowerCase())) 
					|| ("resume".equals(lSCommandValue.toLowerCase()))
					|| ("e".equals(lSCommandValue.toLowerCase())) 
					|| ("exit".equals(lSCommandValue.toLowerCase()))
					|| ("v".equals(lSCommandValue.toLowerCase())) 
					|| ("version".equals(lSCommandValue.toLowerCase())))

			{
				sendToServer(lSCommandName + " " + lSCommandValue);
			}
		}
	}

	public static void main(String[] args) throws Exception 	

	{

		InetAddress.getLocalHost();

		NIOClient loClient = new NIOClient();

		System.out.println("Enter Data: ");
		Scanner finput = new Scanner(System.in);
		while (finput.hasNextLine())
		{

			String input = finput.nextLine();
			if (input.equals("q") || input.equals("quit"))
			{
				break;
			}

			loClient.processCommand(input);
		}

		finput.close();

		System.out.println("END");	
	}	
}
