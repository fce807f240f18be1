package com.brasanix.ellidiss.communication;

import static org.junit.Assert.assertEquals;

import com.brasanix.vcore.util.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;

/**
 * A command written on the read pipe is answered on the write pipe.
 */
public class ChannelNamedPipeTest
{
	/** Kept open while the test runs; at end of file the channel's reader would wait for the next writer. */
	private static FileOutputStream coCommand;

	@Test(timeout = 20000)
	public void testCommandAnsweredOnPipe() throws Exception
	{
		File loDir = Files.createTempDirectory("pipes").toFile();
		File loIn = new File(loDir, "sim.in");
		File loOut = new File(loDir, "sim.out");
		assertEquals(0, new ProcessBuilder("mkfifo", loIn.getPath(), loOut.getPath()).start().waitFor());
		Configuration.set("/user/communication/pipe/read", loIn.getPath());
		Configuration.set("/user/communication/pipe/write", loOut.getPath());
		final ChannelNamedPipe loChannel = new ChannelNamedPipe();
		Communication.getInstance().addChannel(loChannel);
		// The channel's open of the write pipe blocks until it is opened here for reading.
		new Thread(() -> loChannel.startCommunication()).start();

		InputStream loReply = new FileInputStream(loOut);
		coCommand = new FileOutputStream(loIn);
		coCommand.write("set_timetick 150\0".getBytes("US-ASCII"));
		StringBuilder lSReply = new StringBuilder();
		for (int c = loReply.read(); c != 0; c = loReply.read())
		{
			lSReply.append((char) c);
		}
		assertEquals("Change time between tick OK : 150ms\r\n", lSReply.toString());
		// A command longer than one read of 100 bytes arrives whole.
		coCommand.write(("set_timetick" + " ".repeat(100) + "120\0").getBytes("US-ASCII"));
		lSReply.setLength(0);
		for (int c = loReply.read(); c != 0; c = loReply.read())
		{
			lSReply.append((char) c);
		}
		assertEquals("Change time between tick OK : 120ms\r\n", lSReply.toString());
		loReply.close();
		loIn.delete();
		loOut.delete();
		loDir.delete();
	}
}
