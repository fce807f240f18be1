package com.brasanix.ellidiss.simulator;

import static com.brasanix.ellidiss.simulator.ModelRun.entity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.port.eventPort.EventPort;
import com.brasanix.ellidiss.entity.thread.SimpleThread;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The scheduling, resource, dispatch and slot rules, each on its own process of one model run for
 * 14 ticks. The chronograms expected were worked out by hand from the rules: '|' running, '_' ready,
 * '.' suspended, '~' awaiting a resource, '-' outside the process slot; 'o' a locked resource.
 */
public class SimulationRulesTest
{
	private static ModelRun coRun;

	/** The same three threads under a protocol. */
	private static String protocol(final String pSName, final String pSProtocol)
	{
		final String lSThread = "dispatch_protocol=PERIODIC compute_execution_time=2 ";
		return entity("PROCESS", pSName, "scheduling_protocol=" + pSProtocol,
				entity("THREAD", "t1", lSThread + "period=30 deadline=10 priority=2"),
				entity("THREAD", "t2", lSThread + "period=10 deadline=20 priority=1"),
				entity("THREAD", "t3", lSThread + "period=20 deadline=15 priority=3"));
	}

	/** A thread that locks r through its port a, works, unlocks r and works a tick more. */
	private static String user(final String pSName, final String pSProperties, final int piWork)
	{
		return entity("THREAD", pSName, "dispatch_protocol=PERIODIC " + pSProperties, entity("REQUIRE RESOURCE", "a", ""),
				entity("CODE", "main", "", entity("INSTRUCTION", "l", "lock=a"),
						entity("INSTRUCTION", "w", "compute_execution_time=" + piWork), entity("INSTRUCTION", "u", "unlock=a"),
						entity("INSTRUCTION", "v", "compute_execution_time=1")))
				+ entity("CONNECTION", "c" + pSName, "source=" + pSName + ".a destination=r");
	}

	/** hi, dispatched at its offset 1, and lo share r. */
	private static String sharing(final String pSName, final String pSResource)
	{
		return entity("PROCESS", pSName, "scheduling_protocol=RATE_MONOTONIC_PROTOCOL", entity("RESOURCE", "r", pSResource),
				user("hi", "period=10 dispatch_offset=1", 1), user("lo", "period=20", 3));
	}

	/** A process of the partition, its slot and one thread. */
	private static String partition(final String pSName, final String pSSlot, final String pSThread, final int piTime)
	{
		return entity("PROCESS", pSName, "scheduling_protocol=RATE_MONOTONIC_PROTOCOL", entity("MULTIPROCESS SLOT", "s", pSSlot),
				entity("THREAD", pSThread, "dispatch_protocol=PERIODIC period=12 compute_execution_time=" + piTime));
	}

	@BeforeClass
	public static void run() throws Exception
	{
		final String lSIn = entity("EVENT PORT IN", "in", "");
		coRun = ModelRun.model(14,
				protocol("rm", "RATE_MONOTONIC_PROTOCOL"), protocol("dm", "DEADLINE_MONOTONIC_PROTOCOL"),
				protocol("hpf", "POSIX_1003_HIGHEST_PRIORITY_FIRST_PROTOCOL"),
				entity("PROCESS", "bgp", "scheduling_protocol=POSIX_1003_HIGHEST_PRIORITY_FIRST_PROTOCOL",
						entity("THREAD", "p", "dispatch_protocol=PERIODIC period=5 priority=3 compute_execution_time=2"),
						entity("THREAD", "bg", "dispatch_protocol=BACKGROUND")),
				sharing("pc", "concurrency_control_protocol=PRIORITY_CEILING_PROTOCOL"), sharing("pn", "value=0"),
				entity("PROCESS", "er", "scheduling_protocol=RATE_MONOTONIC_PROTOCOL",
						entity("THREAD", "t", "dispatch_protocol=PERIODIC period=4 deadline=3 compute_execution_time=5")),
				entity("PROCESS", "ev", "scheduling_protocol=POSIX_1003_HIGHEST_PRIORITY_FIRST_PROTOCOL",
						entity("THREAD", "src", "dispatch_protocol=PERIODIC period=5 priority=9", entity("EVENT PORT OUT", "go", ""),
								entity("CODE", "main", "", entity("INSTRUCTION", "s", "send=go"))),
						entity("THREAD", "sp", "dispatch_protocol=SPORADIC period=10 priority=5 compute_execution_time=1", lSIn),
						entity("THREAD", "ap", "dispatch_protocol=APERIODIC priority=3 compute_execution_time=1", lSIn),
						entity("THREAD", "tm", "dispatch_protocol=TIMED period=3 priority=1 compute_execution_time=1", lSIn),
						entity("CONNECTION", "c", "source=src.go destination=sp.in destination=ap.in destination=tm.in")),
				entity("PROCESS", "dq", "scheduling_protocol=RATE_MONOTONIC_PROTOCOL",
						entity("THREAD", "w", "dispatch_protocol=PERIODIC period=20", entity("EVENT DATA PORT OUT", "o", ""),
								entity("CODE", "main", "", entity("INSTRUCTION", "s1", "send=o data=1"),
										entity("INSTRUCTION", "s2", "send=o data=2"), entity("INSTRUCTION", "s3", "send=o data=3"))),
						entity("THREAD", "rd", "dispatch_protocol=SPORADIC period=4 compute_execution_time=1",
								entity("EVENT DATA PORT IN", "i", "queue_size=3")),
						entity("CONNECTION", "c", "source=w.o destination=rd.i")),
				entity("MULTIPROCESS", "m", "scheduling_protocol_multiprocess=PARTITION major_frame=6",
						partition("a", "begin=0 end=2", "x", 4), partition("b", "begin=3 end=5", "y", 2)));
	}

	/**
	 * Rate monotonic ranks by period, deadline monotonic by deadline, highest priority first by the
	 * priority property, the highest value first; each job runs to its end before the next. A
	 * background thread runs only when no other thread is ready.
	 */
	@Test
	public void protocolsRankTheThreads()
	{
		assertEquals("____||..", coRun.at("THR rm.t1", 7));
		assertEquals("||......", coRun.at("THR rm.t2", 7));
		assertEquals("__||....", coRun.at("THR rm.t3", 7));
		assertEquals("||......", coRun.at("THR dm.t1", 7));
		assertEquals("____||..", coRun.at("THR dm.t2", 7));
		assertEquals("__||....", coRun.at("THR dm.t3", 7));
		assertEquals("__||....", coRun.at("THR hpf.t1", 7));
		assertEquals("____||..", coRun.at("THR hpf.t2", 7));
		assertEquals("||......", coRun.at("THR hpf.t3", 7));
		assertEquals("__|||__|||", coRun.at("THR bgp.bg", 9));
		assertEquals("||...||...", coRun.at("THR bgp.p", 9));
	}

	/**
	 * hi is dispatched at its offset, then a period later. With a plain resource it preempts lo, finds
	 * r taken and waits until lo unlocks it, which hands r over; lo ends after hi. Under the priority
	 * ceiling lo holds r above hi's priority, so hi only waits ready, until lo unlocks r and gets its
	 * own priority back.
	 */
	@Test
	public void preemptionAndPriorityCeiling()
	{
		assertEquals(".~~~~~|||..|||", coRun.at("THR pn.hi", 13));
		assertEquals("|_||||___|....", coRun.at("THR pn.lo", 13));
		assertEquals("ooooooo....oo.", coRun.at("pn.r", 13));
		assertEquals(".____||||..|||", coRun.at("THR pc.hi", 13));
		assertEquals("|||||____|....", coRun.at("THR pc.lo", 13));
		assertEquals("oooo.oo....oo.", coRun.at("pc.r", 13));
	}

	/**
	 * A job of 5 ticks in a period of 4 with a deadline of 3: past the deadline, then past the
	 * period; the next job starts late, at tick 5.
	 */
	@Test
	public void deadlineAndPeriodErrors()
	{
		final String lSDeadline = "deadline missed (the job runs past its deadline)";
		assertEquals("|||", coRun.at("THR er.t", 2));
		assertEquals("|||| " + lSDeadline, coRun.at("THR er.t", 3));
		assertEquals("||||| period overrun (the job runs longer than its period) + " + lSDeadline, coRun.at("THR er.t", 4));
		assertEquals("||||||", coRun.at("THR er.t", 5));
	}

	/**
	 * src sends an event to the three others at its completion, every 5 ticks, seen the tick after.
	 * The sporadic thread takes one at most every 10 ticks, so its one-place queue overflows; the
	 * aperiodic one takes each; the timed one takes each, and is dispatched 3 ticks after its last
	 * dispatch without one. w sends 1, 2, 3 at its completion; rd takes one value a dispatch (OneItem),
	 * the oldest first, shown after its name at the tick it runs.
	 */
	@Test
	public void eventConnectionsDispatch()
	{
		assertEquals("|....|....|.", coRun.at("THR ev.src", 11));
		assertEquals(".|.........|", coRun.at("THR ev.sp", 11));
		assertEquals("._|...|...._", coRun.at("THR ev.ap", 11));
		assertEquals(".__||._|.|._", coRun.at("THR ev.tm", 11));
		assertEquals(".1....111111 input queue overflow (an event is lost)", coRun.at("EPI sp.in", 11));
		assertEquals(".1....11111", coRun.at("EPI sp.in", 10));
		assertEquals("...|", coRun.at("THR dq.rd i{[1]}", 0));
		assertEquals("...|...|", coRun.at("THR dq.rd i{[2]}", 0));
	}

	/**
	 * Partition: in a major frame of 6, a runs in [0, 2), b in [3, 5), and neither at 2 and 5. x is
	 * cut at the end of its slot and ends in the next one; y, dispatched at 0, waits for its slot.
	 */
	@Test
	public void partitionSlots()
	{
		assertEquals("||----||-", coRun.at("THR a.x", 8));
		assertEquals("---||----", coRun.at("THR b.y", 8));
	}

	/**
	 * A hybrid thread runs through the unit its protocol hands out and, without events, is
	 * dispatched as a periodic one: first at its offset, then a period later.
	 */
	@Test(timeout = 30000)
	public void hybridThreadRunsThroughItsUnitFromItsOffset() throws Exception
	{
		final ModelRun loRun = ModelRun.model(8, entity("PROCESS", "hy", "scheduling_protocol=RATE_MONOTONIC_PROTOCOL",
				entity("THREAD", "h", "dispatch_protocol=HYBRID period=5 dispatch_offset=2 compute_execution_time=1")));
		assertEquals("..|....|", loRun.at("THR hy.h", 7));
		assertFalse(((SimpleThread) Entity.getEntity("root.hy.h")).getDispatchProtocol().getExecUnit().isSuspended());
	}

	/**
	 * An event data in port has its thread once among its listeners.
	 */
	@Test(timeout = 30000)
	public void eventDataPortInListenedByItsThreadOnce() throws Exception
	{
		ModelRun.model(1, entity("PROCESS", "ep", "scheduling_protocol=RATE_MONOTONIC_PROTOCOL",
				entity("THREAD", "t", "dispatch_protocol=SPORADIC period=4 compute_execution_time=1", entity("EVENT DATA PORT IN", "i", ""))));
		assertEquals(1, ((EventPort) Entity.getEntity("root.ep.t.i")).coEventPortListeners.getListenerCount());
	}

	/**
	 * A multiprocess property without a name or without a value is skipped: the model loads and its
	 * partition runs.
	 */
	@Test(timeout = 30000)
	public void partitionPropertyWithoutNameOrValueSkipped() throws Exception
	{
		final ModelRun loRun = ModelRun.model(6, entity("MULTIPROCESS", "m", "scheduling_protocol_multiprocess=PARTITION major_frame=6",
				"<property value=\"PARTITION\"/><property name=\"scheduling_protocol_multiprocess\"/>",
				partition("a", "begin=0 end=2", "x", 4)));
		assertEquals("||----", loRun.at("THR a.x", 5));
	}
}
