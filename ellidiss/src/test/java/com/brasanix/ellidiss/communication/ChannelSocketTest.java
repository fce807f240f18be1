package com.brasanix.ellidiss.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.vcore.util.Configuration;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/**
 * Commands sent on the command port of the socket channel are answered on its data port.
 */
public class ChannelSocketTest
{
	/**
	 * Sends a tick time, a fractional double property and an unknown command, and reads each answer.
	 */
	@Test(timeout = 30000)
	public void testCommandsAnsweredOnDataPort() throws Exception
	{
		int liPortData = freePort();
		int liPortCommand = freePort();
		Configuration.set("/user/communication/socket/host", "127.0.0.1");
		Configuration.set("/user/communication/socket/port_data", liPortData);
		Configuration.set("/user/communication/socket/port_command", liPortCommand);
		ChannelSocket loChannel = new ChannelSocket();
		Communication.getInstance().addChannel(loChannel);
		loChannel.startCommunication();

		SimpleThread loThread = new SimpleThread(null);
		Entity.getMapEntities().put("t", loThread);

		BufferedReader loData = new BufferedReader(new InputStreamReader(connect(liPortData).getInputStream()));
		PrintWriter loCommand = new PrintWriter(connect(liPortCommand).getOutputStream(), true);
		loCommand.println("set_timetick 100");
		assertEquals("Change time between tick OK : 100ms", nextReply(loData));
		loCommand.println("set_entity_property t Priority 2.5");
		assertTrue(nextReply(loData).matches("PROPERTIES tick=\\d+ t"));
		assertEquals(2.5, loThread.getPriority(), 0);
		loCommand.println("foo bar");
		assertEquals("MARZHIN unknown command or bad command syntax (foo).", nextReply(loData));
	}

	/**
	 * @return the next data line that is not a tick line.
	 */
	private static String nextReply(BufferedReader poData) throws Exception
	{
		String lSLine = poData.readLine();
		while (lSLine.startsWith("MARZHIN tick"))
		{
			lSLine = poData.readLine();
		}
		return lSLine;
	}

	private static int freePort() throws Exception
	{
		ServerSocket loSocket = new ServerSocket(0);
		int liPort = loSocket.getLocalPort();
		loSocket.close();
		return liPort;
	}

	/**
	 * Connects once the server thread listens.
	 */
	private static Socket connect(int piPort) throws Exception
	{
		while (true)
		{
			try
			{
				return new Socket("127.0.0.1", piPort);
			}
			catch (java.net.ConnectException e)
			{
				Thread.sleep(100);
			}
		}
	}
}
