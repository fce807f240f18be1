package com.brasanix.ellidiss.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.thread.SimpleThread;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Commands that cannot be carried out are answered with what went wrong, on every channel.
 */
public class CommandErrorsTest
{
	/** What the channel was given to write, tick lines aside. */
	private static final List<String> coAnswers = new ArrayList<String>();

	private static final ICommunicationChannel coChannel = new ICommunicationChannel()
	{
		public void startCommunication()
		{
		}

		public synchronized void writeMessage(final String pSMessage)
		{
			if (!pSMessage.startsWith("MARZHIN tick"))
			{
				coAnswers.add(pSMessage);
			}
		}

		public void addCommunicationListener(final ICommunicationListener poListener)
		{
		}

		public void removeCommunicationListener(final ICommunicationListener poListener)
		{
		}
	};

	/**
	 * @return the answers to the command, one a line.
	 */
	private static String answer(final String pSCommand)
	{
		coAnswers.clear();
		Communication.getInstance().onMessage(new CommunicationEvent(coChannel, pSCommand));
		return String.join("\n", coAnswers);
	}

	@Test(timeout = 20000)
	public void testErrorAnswers()
	{
		Communication.getInstance().addChannel(coChannel);
		final SimpleThread loThread = new SimpleThread(null);
		Entity.getMapEntities().put("t", loThread);

		// The period is an int: 2.5 is refused and the period kept.
		assertTrue(answer("set_entity_property t Period 2.5").matches(
				"PROPERTIES tick=\\d+ t no property found or bad property name or bad value for property : Period"));
		assertEquals(-1, loThread.getPeriod());
		assertEquals("MARZHIN unknown command or bad command syntax (set_timetick).", answer("set_timetick fast"));
		assertEquals("No entity found or bad entity name : nope", answer("get_entity_properties nope Period"));
		assertEquals("Unknown Entity : nope", answer("eventport nope"));
		assertEquals("Simulator fatal error (simulator stopped) : File doesn't exist : missing.xml\nload failed (missing.xml).",
				answer("simulator load missing.xml"));
		assertEquals("load failed : no file to load.", answer("simulator load"));
		// Nothing is paused: resume is refused.
		assertEquals("MARZHIN unknown command or bad command syntax (simulator).", answer("simulator r"));
	}
}
