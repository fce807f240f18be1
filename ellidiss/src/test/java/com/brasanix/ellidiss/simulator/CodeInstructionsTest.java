package com.brasanix.ellidiss.simulator;

import static com.brasanix.ellidiss.simulator.ModelRun.entity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.code.Code;
import com.brasanix.ellidiss.entity.instruction.Instruction;
import com.brasanix.ellidiss.spi.PluginsRegistry;

import org.junit.Test;

/**
 * The code instructions on variables, one instruction a tick: a thread's main code assigns and
 * computes, takes a switch branch, runs a for loop, calls a code of its own with a parameter, then
 * calls the subprogram another thread provides and waits for its return. The values worked out by
 * hand are read on the variable display.
 */
public class CodeInstructionsTest
{
	private static String instruction(final String pSName, final String pSProperties, final String... paSChildren)
	{
		return entity("INSTRUCTION", pSName, pSProperties, paSChildren);
	}

	@Test(timeout = 30000)
	public void instructionsComputeTheVariables() throws Exception
	{
		final StringBuilder lSVariables = new StringBuilder(entity("VARIABLE", "a", "value=17") + entity("VARIABLE", "n", "value=1"));
		for (String lSName : new String[] { "b", "s", "d", "m", "q", "r", "k", "z" })
		{
			lSVariables.append(entity("VARIABLE", lSName, ""));
		}
		final ModelRun loRun = ModelRun.model(17, entity("PROCESS", "cp", "scheduling_protocol=POSIX_1003_HIGHEST_PRIORITY_FIRST_PROTOCOL",
				entity("THREAD", "t", "dispatch_protocol=PERIODIC period=50 priority=5", lSVariables.toString(),
						entity("REQUIRE SUBPROGRAM", "rs", ""),
						entity("CODE", "main", "", instruction("i1", "rvalue=5 lvalue=b"), instruction("i2", "rvalue=a lvalue=s"),
								instruction("i3", "+=1 lvalue=s rvalue1=s rvalue2=b"),
								instruction("i4", "-=1 lvalue=d rvalue1=b rvalue2=a"),
								instruction("i5", "*=1 lvalue=m rvalue1=a rvalue2=b"),
								instruction("i6", "/=1 lvalue=q rvalue1=a rvalue2=b"),
								instruction("i7", "%=1 lvalue=r rvalue1=a rvalue2=b"),
								instruction("i8", "switch=r", instruction("c1", "case=1", instruction("k1", "rvalue=10 lvalue=k")),
										instruction("c2", "case=2", instruction("k2", "rvalue=20 lvalue=k")),
										instruction("c3", "default=1", instruction("k3", "rvalue=30 lvalue=k"))),
								instruction("i9", "switch=q", instruction("c4", "case=2", instruction("z1", "rvalue=9 lvalue=z")),
										instruction("c5", "default=1", instruction("z2", "rvalue=7 lvalue=z"))),
								instruction("i10", "for=0 max=3", instruction("f1", "*=1 lvalue=n rvalue1=n rvalue2=2")),
								instruction("i11", "call=twice parameter=k"), instruction("i12", "call=rs"),
								instruction("i13", "+=1 lvalue=s rvalue1=s rvalue2=sv.v")),
						entity("CODE", "twice", "parameter=p", instruction("p1", "+=1 lvalue=p rvalue1=p rvalue2=p"))),
				entity("THREAD", "sv", "dispatch_protocol=APERIODIC priority=1", entity("PROVIDE SUBPROGRAM", "ps", "entry_point=serve"),
						entity("VARIABLE", "v", "value=4"), entity("CODE", "main", "", instruction("m", "compute_execution_time=1")),
						entity("CODE", "serve", "", instruction("x", "*=1 lvalue=v rvalue1=v rvalue2=3"),
								instruction("y", "compute_execution_time=1"))),
				entity("CONNECTION", "c", "source=t.rs destination=sv.ps")));
		// b = 5, s = a = 17, s + b = 22, b - a, a * b, a / b, a % b = 2; r = 2 takes case 2, q = 3
		// the default; the loop doubles n once a tick (ticks 9 to 11); twice doubles k through p.
		assertEquals("22", loRun.variable("t.s", 12));
		assertEquals("20", loRun.variable("t.k", 11));
		assertEquals("2 4 8", loRun.variable("t.n", 9) + " " + loRun.variable("t.n", 10) + " " + loRun.variable("t.n", 11));
		for (String lSValue : "t.b=5 t.d=-12 t.m=85 t.q=3 t.r=2 t.k=40 t.z=7 t.n=8 sv.v=12".split(" "))
		{
			final String[] laSPair = lSValue.split("=");
			assertEquals(lSValue, laSPair[1], loRun.variable(laSPair[0], 16));
		}
		// The call through rs runs serve in sv (v = 4 * 3) for two ticks while t awaits its return;
		// then t adds it: s = 22 + 12.
		assertEquals("|||||||||||||**|.", loRun.at("THR cp.t", 16));
		assertEquals("34", loRun.variable("t.s", 16));
	}

	@Test(timeout = 30000)
	public void forWithOnlyACountRepeatsItsBody() throws Exception
	{
		final ModelRun loRun = ModelRun.model(6, entity("PROCESS", "fp", "scheduling_protocol=POSIX_1003_HIGHEST_PRIORITY_FIRST_PROTOCOL",
				entity("THREAD", "t", "dispatch_protocol=PERIODIC period=50 priority=5", entity("VARIABLE", "n", "value=1"),
						entity("CODE", "main", "", instruction("i1", "for=3", instruction("f1", "*=1 lvalue=n rvalue1=n rvalue2=2"))))));
		// for=3 alone runs the body three times: n doubles at ticks 0 to 2.
		assertEquals("8", loRun.variable("t.n", 5));
	}

	@Test(timeout = 30000)
	public void variableTimeBesideAVariableOfItsCode() throws Exception
	{
		final ModelRun loRun = ModelRun.model(6, entity("PROCESS", "vp", "scheduling_protocol=POSIX_1003_HIGHEST_PRIORITY_FIRST_PROTOCOL",
				entity("THREAD", "t", "dispatch_protocol=PERIODIC period=50 priority=5", entity("CODE", "main", "", entity("VARIABLE", "v", "value=1"),
						instruction("a", "compute_execution_time_min=2 compute_execution_time_max=2"), instruction("b", "rvalue=5 lvalue=v")))));
		// The time of a is drawn at dispatch (2 ticks), then b runs: the variable is no instruction.
		assertEquals("|||...", loRun.at("THR vp.t", 5));
	}

	/**
	 * A code of one instruction of 1 to 2 ticks takes every draw: a draw of 1 after one of 2 leaves
	 * one instruction and a WCET of 1.
	 */
	@Test
	public void variableTimeDrawnToOneInstruction()
	{
		final Code loCode = (Code) PluginsRegistry.getInstance().newInstance(IEntity.class, "CODE");
		final Instruction loInstruction = (Instruction) PluginsRegistry.getInstance().newInstance(IEntity.class, "INSTRUCTION");
		loInstruction.setComputeExecutionTimeMin(1);
		loInstruction.setComputeExecutionTimeMax(2);
		loCode.addEntity(loInstruction, "x");
		loCode.setVariableInstructionComputeExecutionTime(true);
		// Drawn until a 2 then a 1 come: 200 draws miss that with a chance of about 2^-190.
		boolean lbTwo = false;
		for (int i = 0; i < 200 && !(lbTwo && loCode.getWCET() == 1); ++i)
		{
			loCode.computeExecutionTime();
			lbTwo |= loCode.getWCET() == 2;
		}
		assertTrue(lbTwo);
		assertEquals(1, loCode.getWCET());
		assertEquals(1, loCode.getNbInstructions());
		assertEquals(1, loCode.getEntityChildren().size());
	}
}
