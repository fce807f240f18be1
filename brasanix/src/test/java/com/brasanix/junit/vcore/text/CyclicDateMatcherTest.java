package com.brasanix.junit.vcore.text;

import com.brasanix.vcore.text.CyclicDateMatcher;
import com.brasanix.vcore.text.FastDateFormat;
import com.brasanix.vcore.text.IncrementalDateMatcher;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import junit.framework.TestCase;

public class CyclicDateMatcherTest extends TestCase {

	public void testCyclicDateMatcher() {
		// The patterns differ only in the hour field, so their printed outputs can be compared
		// side by side.
		runTest("*/*/* 10-12,20-22:0:0");
		runTest("*/*/* 10,20:0:0");
		System.out.println("----");
		runTest("*/*/* 10-20:0:0");
		System.out.println("----");
		runTest("*/*/* 10-20*2:0:0");
		System.out.println("----");
		runTest("*/*/* 20-22,10-12:0:0");
	}
	
	/** In the English form the increment reads months/days/years: 1/0/0 steps one month. */
	public void testIncrementalDateMatcherEnglishSteps() {
		IncrementalDateMatcher loMatcher = new IncrementalDateMatcher();
		loMatcher.setPattern("01/15/2024;1/0/0", Locale.ENGLISH);
		Iterator<Long> loIt = loMatcher.iterator(0L, Long.MAX_VALUE);
		assertEquals(31 * 86400000L, -loIt.next().longValue() + loIt.next().longValue());
	}

	/** The reference time is read on a 24-hour clock: 12:00:00 is noon. */
	public void testIncrementalDateMatcherNoonReference() {
		IncrementalDateMatcher loMatcher = new IncrementalDateMatcher();
		loMatcher.setPattern("01/15/2024 12:00:00;0/1/0", Locale.ENGLISH);
		assertEquals(1705320000000L, loMatcher.iterator(0L, Long.MAX_VALUE).next().longValue());
	}

	/** A French pattern reads its reference in its own zone, leaving the shared default format in the default zone. */
	public void testIncrementalDateMatcherKeepsDefaultFormatZone() {
		String lSBefore = FastDateFormat.getDateTimeInstance().format(new Date(0L));
		String lSZone = TimeZone.getDefault().getRawOffset() == 0 ? "GMT+05:00" : "GMT";
		new IncrementalDateMatcher().setPattern("15/01/2024 12:00:00;0/1/0|" + lSZone, Locale.FRENCH);
		assertEquals(lSBefore, FastDateFormat.getDateTimeInstance().format(new Date(0L)));
	}

	/** Monthly steps from January 31 come back to the 31st after February, and match accepts each. */
	public void testIncrementalDateMatcherMonthEnd() {
		IncrementalDateMatcher loMatcher = new IncrementalDateMatcher();
		loMatcher.setPattern("01/31/2024;1/0/0", Locale.ENGLISH);
		Iterator<Long> loIt = loMatcher.iterator(0L, Long.MAX_VALUE);
		long[] lalDates = new long[3];
		for (int i = 0; i < lalDates.length; i++) {
			lalDates[i] = loIt.next().longValue();
			assertTrue(loMatcher.match(lalDates[i]));
		}
		assertEquals(60 * 86400000L, lalDates[2] - lalDates[0]);
	}

	private void runTest(String pSPattern) {
		SimpleDateFormat loFormat = new SimpleDateFormat("dd/MM/yyyy");
		CyclicDateMatcher loMatcher = new CyclicDateMatcher(pSPattern);
		try {
			// Both bounds are parsed in the default time zone, so the printed instants depend on
			// the platform zone.
			Iterator<Long> loIt = loMatcher.iterator(loFormat.parse("15/05/1974"), loFormat.parse("17/05/1974"));
			while (loIt.hasNext()) {
				System.out.println(new Date(loIt.next().longValue()));
			}
		} catch (ParseException e) {}
		System.out.flush();
	}
}
