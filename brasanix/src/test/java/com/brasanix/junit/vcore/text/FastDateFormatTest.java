package com.brasanix.junit.vcore.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.brasanix.vcore.text.FastDateFormat;
import com.brasanix.vcore.text.ISODateFormat;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * Formats a date with day and month names from the message bundle, then parses it back.
 */
public class FastDateFormatTest {

    @Test(timeout = 10000)
    public void testFormatAndParse() throws Exception {
        final FastDateFormat loFormat = new FastDateFormat("EEEE d MMMM yyyy HH:mm:ss");
        final Date loDate = new GregorianCalendar(2024, Calendar.MARCH, 5, 14, 7, 9).getTime();

        assertEquals("Tuesday 05 March 2024 14:07:09", loFormat.format(loDate));
        assertEquals(loDate, loFormat.parse("Tuesday 05 March 2024 14:07:09"));
    }

    /** British English writes the day first, as the default date format. */
    @Test(timeout = 10000)
    public void testBritishDateInstance() {
        final Date loDate = new GregorianCalendar(2024, Calendar.MARCH, 5).getTime();

        assertEquals("05/03/2024", FastDateFormat.getDateInstance(Locale.UK).format(loDate));
    }

    /** On the 12-hour clock of h, noon is 12 PM, both ways. */
    @Test(timeout = 10000)
    public void testTwelveHourClock() throws Exception {
        final FastDateFormat loFormat = new FastDateFormat("dd/MM/yyyy hh:mm a");
        final Date loNoon = new GregorianCalendar(2024, Calendar.MARCH, 5, 12, 30).getTime();

        assertEquals("05/03/2024 12:30 PM", loFormat.format(loNoon));
        assertEquals(loNoon, loFormat.parse("05/03/2024 12:30 PM"));
    }

    /** k is the 1-24 hour of the day and K the 0-11 hour of the half-day: 15:00 is 15 and 03. */
    @Test(timeout = 10000)
    public void testHourLettersKk() throws Exception {
        final FastDateFormat loFormat = new FastDateFormat("dd/MM/yyyy kk:mm KK");
        final Date loDate = new GregorianCalendar(2024, Calendar.MARCH, 5, 15, 0).getTime();

        assertEquals("05/03/2024 15:00 03", loFormat.format(loDate));
        assertEquals(loDate, new FastDateFormat("dd/MM/yyyy kk:mm").parse("05/03/2024 15:00"));
    }

    /** A date without a time parses to midnight, with or without a locale. */
    @Test(timeout = 10000)
    public void testDateOnlyParsesToMidnight() throws Exception {
        final Date loDate = new GregorianCalendar(2024, Calendar.MARCH, 5).getTime();

        assertEquals(loDate, new FastDateFormat("dd/MM/yyyy").parse("05/03/2024"));
        assertEquals(loDate, new FastDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse("05/03/2024"));
    }

    /** ISODateFormat reads week dates in ISO weeks, even where the locale's week starts on Sunday. */
    @Test(timeout = 10000)
    public void testIsoWeekDateUnderSundayLocale() throws Exception {
        final Locale loDefault = Locale.getDefault();
        Locale.setDefault(Locale.US);
        try {
            assertEquals(new GregorianCalendar(1985, Calendar.APRIL, 14).getTime(), new ISODateFormat().parse("1985-W15-7"));
        }
        finally {
            Locale.setDefault(loDefault);
        }
    }

    /** A wrong name, a letter for a digit, a text cut short within a field or a name, a day out of range when strict: each a ParseException. */
    @Test(timeout = 10000)
    public void testTextsThatDoNotParse() {
        final FastDateFormat loFormat = new FastDateFormat("EEEE d MMMM yyyy HH:mm:ss");
        for (final String lSText : new String[] { "Tuesday 05 Marsh 2024 14:07:09", "Tuesday x5 March 2024 14:07:09",
            "Tuesday 05 March 2024 14:07", "Tuesday 05 Ma", "Tuesday 05 Marc", "Tu" }) {
            try {
                loFormat.parse(lSText);
                fail(lSText);
            }
            catch (final ParseException leExpected) {
            }
        }
        // A strict instance refuses a day out of range with a ParseException as well.
        try {
            new FastDateFormat("dd/MM/yyyy", false).parse("32/01/2024");
            fail("32/01/2024");
        }
        catch (final ParseException leExpected) {
        }
    }

    /** Threads formatting with a zone set share pooled calendars: each must keep its zone while it formats. */
    @Test(timeout = 60000)
    public void testZoneKeptWhileThreadsFormat() throws Exception {
        final Date loDate = new Date(0L);
        final String lSZone = TimeZone.getDefault().getOffset(0L) == 5 * 3600000 ? "GMT-05:00" : "GMT+05:00";
        final String lSExpected = lSZone.equals("GMT+05:00") ? "05" : "19";
        final AtomicInteger loWrong = new AtomicInteger();
        final Thread[] laoThreads = new Thread[4];
        for (int i = 0; i < laoThreads.length; i++) {
            laoThreads[i] = new Thread(() -> {
                final FastDateFormat loFormat = new FastDateFormat("HH");
                loFormat.setTimeZone(TimeZone.getTimeZone(lSZone));
                for (int j = 0; j < 200000; j++) {
                    if (!lSExpected.equals(loFormat.format(loDate))) {
                        loWrong.incrementAndGet();
                    }
                }
            });
            laoThreads[i].start();
        }
        for (final Thread loThread : laoThreads) {
            loThread.join();
        }
        assertEquals(0, loWrong.get());
    }
}
