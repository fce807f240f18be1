package com.brasanix.junit.vcore.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.brasanix.vcore.text.FastDateFormat;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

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

    /** A wrong name, a letter for a digit, a text cut short within a field or a name: each a ParseException. */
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
    }
}
