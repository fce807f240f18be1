/*
 * Prints the day of year of every date a WeekDateMatcher yields for several patterns, over January
 * 2000 and across the end of February 2000, where the leap day falls; nothing is asserted, so the
 * output has to be read by eye.
 */
package com.brasanix.junit.vcore.text;

import com.brasanix.vcore.text.WeekDateMatcher;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;

import junit.framework.TestCase;

public class WeekDateMatcherTest extends TestCase {

	public void testWeekDateMatcher() {
		runTest("absoluteweek:*","02/01/2000","31/01/2000");
		runTest("absoluteweek:1-2,4-5","02/01/2000","31/01/2000");
		runTest("1-2,4-5","02/01/2000","31/01/2000");
		runTest("absoluteweek:*","27/02/2000","10/03/2000");
		runTest("absoluteweek:ignoreleapyear:9-10","27/02/2000","10/03/2000");
	}
	
	private void runTest(String pSPattern, String pSFrom, String pSTo) {
		SimpleDateFormat loFormat = new SimpleDateFormat("dd/MM/yyyy");
		WeekDateMatcher loMatcher = new WeekDateMatcher(pSPattern);
		Calendar loCalendar = Calendar.getInstance();
		// Dates are parsed with dd/MM/yyyy in the default time zone, and a parse failure ends the
		// case without output.
		try {
			Iterator<Long> loIt = loMatcher.iterator(loFormat.parse(pSFrom), loFormat.parse(pSTo));
			while (loIt.hasNext()) {
				loCalendar.setTimeInMillis(loIt.next().longValue());
				System.out.print(loCalendar.get(Calendar.DAY_OF_YEAR) + " / ");
			}
			System.out.println();
			System.out.println("--------------");
		} catch (ParseException e) {}
		System.out.flush();
	}
	
}
