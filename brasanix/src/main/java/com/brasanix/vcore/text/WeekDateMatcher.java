package com.brasanix.vcore.text;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.TimeZone;

/**
 * Date matcher which says yes according to two kind of definition of week:
 * <ul>
 * <li>A week as given by the calendar week of year ({@link Calendar#WEEK_OF_YEAR})</li>
 * <li>A week is a period of seven consecutive days beginning with the first day of year</li>
 * </ul>
 * <p>
 * Pattern for this dates matcher must have the following form : <b>(keyword:)*week_of_the_year(|time_zone_ID)?</b>
 * <p>
 * Where:
 * <ul>
 * <li><i>keyword</i> is optional and can be:
 * <ul>
 * <li><b>absoluteweek</b> uses weeks of exactly 7 days counted from January the first instead of the calendar weeks.</li>
 * <li><b>ignoreleapyear</b> (only with absoluteweek) makes February 29th transparent when counting weeks in leap years.</li>
 * </ul>
 * Keywords once set remain set for the following calls to setPattern.</li>
 * <li><i>week_of_the_year</i> is a comma separated list of items, each being a week number (<i>5</i>), an interval (<i>5-30</i>), an interval with a
 * step (<i>2-50*6</i>), or <i>*</i> or an empty item for every week.</li>
 * <li><i>time_zone_ID</i> is the ID of the time zone, GMT by default.</li>
 * </ul>
 * examples:
 * <ul>
 *     <li>5-30|GMT+1</li>
 *     <li>2-50*6,49-53</li>
 *     <li>*</li>
 *     <li>absoluteweek:5,11</li>
 *     <li>absoluteweek:ignoreleapyear:*</li>
 * </ul>
 */
public class WeekDateMatcher extends DateMatcher {

	/**
	 * Day of year of February 29th in a leap year.
	 */
	private static final int FEBRUARY_29TH = 60;

	/**
	 * Pattern used to match date whenever match(long) is called.
	 */
	int[] caiPattern;

	/**
	 * The pattern to match
	 */
	private String cSPattern;

	/**
	 * Type of week that must be matched.
	 */
	private boolean cbAbsoluteWeek = false;

	/**
	 * Ignoring leap years.
	 */
	private boolean cbIgnoreLeapYear = false;

	/**
	 * Time zone used to set date to match.
	 */
	TimeZone coTimeZone;

	/**
	 * Iterator taking into account only dates defined by <b>caiPattern</b> and between two date times.
	 */
	private class MatcherIterator implements Iterator<Long> {

		/**
		 * Day of year of February 26th.
		 */
		private static final int FEBRUARY_26TH = FEBRUARY_29TH - 3;

		/**
		 * Date used to iterate.
		 */
		private final Calendar coIterationCalendar;

		/**
		 * "From" limite Calendar
		 */
		private final Calendar coFromCalendar;

		/**
		 * From date.
		 */
		private final long clFrom;

		/**
		 * "To" limite Calendar
		 */
		private final Calendar coToCalendar;

		/**
		 * To date.
		 */
		private final long clTo;

		/**
		 * Time used to iterate.
		 */
		private long clIterationTime;

		/**
		 * Used to know if all the dates have been iterated.
		 */
		private boolean cbFinished;

		/**
		 * Construct an iterator according the <b>caiPattern</b> attributes and the time zone <b>TimeZone</b>.
		 *
		 * @param plFrom the beginning date to match
		 * @param plTo the end date to match
		 */
		public MatcherIterator(final long plFrom, final long plTo) {
			// The iterator reads caiPattern, coTimeZone and the keyword flags from the enclosing
			// matcher at every step, so a later setPattern changes what it yields.
			coIterationCalendar = Calendar.getInstance();
			// With leniency off, getTimeInMillis throws IllegalArgumentException on invalid
			// fields; the try below turns that into a skip.
			coIterationCalendar.setLenient(false);

			// Set calendar time zone
			if (coTimeZone != null) {
				coIterationCalendar.setTimeZone(coTimeZone);
			}

			coIterationCalendar.setTimeInMillis(plFrom);
			coIterationCalendar.set(Calendar.HOUR_OF_DAY, 0);
			coIterationCalendar.set(Calendar.MINUTE, 0);
			coIterationCalendar.set(Calendar.SECOND, 0);
			coIterationCalendar.set(Calendar.MILLISECOND, 0);

			coFromCalendar = Calendar.getInstance();
			if (coTimeZone != null) {
				coFromCalendar.setTimeZone(coTimeZone);
			}

			coFromCalendar.setTimeInMillis(plFrom);
			clFrom = plFrom;

			coToCalendar = Calendar.getInstance();
			if (coTimeZone != null) {
				coToCalendar.setTimeZone(coTimeZone);
			}

			coToCalendar.setTimeInMillis(plTo);
			clTo = plTo;

			cbFinished = false;

			try {
				clIterationTime = coIterationCalendar.getTimeInMillis();
			} catch (final IllegalArgumentException leNotValidDay) {
				// Skip invalid days
				nextValue();
			}

			// A start after plTo yields an empty iterator.
			if ((clIterationTime < clFrom) || !match(clIterationTime)) {
				// Pass to the next
				nextValue();
			} else if (clIterationTime > clTo) {
				cbFinished = true;
			}
		}

		/**
		 *
		 * {@inheritDoc}.
		 *
		 * @see Iterator#hasNext()
		 */
		@Override
		public boolean hasNext() {
			return !cbFinished;
		}

		/**
		 * Find the next value to return in order to be filter.
		 */
		private void nextValue() {
			int liValueToTest;

			// Loop week by week until a matching week is found or the end is reached
			while (!cbFinished) {
				// In a leap year with ignoreleapyear, the step starting on day 57 (February 26th)
				// is 8 days, jumping February 29th. It lands on March 5th, the date a 7-day step
				// reaches from February 26th in a common year.
				if (cbIgnoreLeapYear && (coIterationCalendar.get(Calendar.DAY_OF_YEAR) == FEBRUARY_26TH)
						&& ((GregorianCalendar) coIterationCalendar).isLeapYear(coIterationCalendar.get(Calendar.YEAR))) {
					// Leap year avoidance
					coIterationCalendar.add(Calendar.DAY_OF_YEAR, 8);
				} else {
					coIterationCalendar.add(Calendar.DAY_OF_YEAR, 7);
				}
				clIterationTime = coIterationCalendar.getTimeInMillis();

				if (clIterationTime > clTo) {
					cbFinished = true;
					return;
				}

				// Get week of the year
				if (cbAbsoluteWeek) {
					// Days 1-7 give week 1 and day 8 gives week 2. Days 365 and 366 would give 53
					// and are capped to 52.
					liValueToTest = Math.min((coIterationCalendar.get(Calendar.DAY_OF_YEAR) + 6) / 7, 52);
				} else {
					// WEEK_OF_YEAR follows the first-day-of-week and minimal-days rules of the
					// default locale, because the calendar comes from Calendar.getInstance().
					liValueToTest = coIterationCalendar.get(Calendar.WEEK_OF_YEAR);
				}

				// Without a pattern, every week matches.
				if (caiPattern == null) {
					return;
				}

				// caiPattern holds triples {start, end, step}. An end of -1 marks a single week; a
				// start and end of -1 mark every week.
				for (int i = caiPattern.length / 3; i-- > 0;) {
					if (caiPattern[i * 3 + 1] == -1) {
						// Specfic value
						if ((caiPattern[i * 3] == -1) || (liValueToTest == caiPattern[i * 3])) {
							return;
						}
					} else if (caiPattern[i * 3] == -1) {
						// Week repetition
						return;
					} else if ((liValueToTest >= caiPattern[i * 3]) && (liValueToTest <= caiPattern[i * 3 + 1])) {
						// Interval
						if (((liValueToTest - caiPattern[i * 3]) % caiPattern[i * 3 + 2]) == 0) {
							return;
						}
					}

				}
			}
		}

		/**
		 *
		 * {@inheritDoc}.
		 *
		 * @see Iterator#next()
		 */
		@Override
		public Long next() {
			if (cbFinished) {
				throw new NoSuchElementException();
			}

			// The value is kept before nextValue advances, so hasNext already knows whether
			// another one exists.
			final Long loNext = new Long(clIterationTime);

			nextValue();

			return loNext;
		}

		/**
		 *
		 * {@inheritDoc}.
		 *
		 * @see Iterator#remove()
		 */
		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Simple void constructor.
	 */
	public WeekDateMatcher() {
		super();
	}

	/**
	 * Create a date matcher with the provided pattern regarding the date.
	 * 
	 * @param pSPattern the pattern for this date matcher. Pattern construction is explained in the description of this class
	 */
	public WeekDateMatcher(final String pSPattern) {
		this();
		setPattern(pSPattern);
	}

	/**
	 * 
	 * {@inheritDoc}.
	 * 
	 * @see com.brasanix.vcore.text.DateMatcher#getPattern()
	 */
	@Override
	public String getPattern() {
		return cSPattern;
	}

	/**
	 * Returns true if the date matches the pattern.
	 * 
	 * @param plDate the date to check
	 * @return true if the date match the expression
	 */
	@Override
	public boolean match(final long plDate) {
		if (caiPattern != null) {
			final Calendar loCalendar = Calendar.getInstance();
			int liValueToTest;

			// Set calendar time zone
			if (coTimeZone != null) {
				loCalendar.setTimeZone(coTimeZone);
			}

			loCalendar.setTimeInMillis(plDate);
			if (cbAbsoluteWeek) {
				// Weeks of 7 days counted from January the first
				int liDay = loCalendar.get(Calendar.DAY_OF_YEAR);
				// With ignoreleapyear, days from February 29th (day 60) on are shifted back one.
				// So both February 28th and 29th fall in week 9, and March 5th (day 65) is week
				// 10, as in a common year.
				if (cbIgnoreLeapYear && (liDay >= FEBRUARY_29TH) && ((GregorianCalendar) loCalendar).isLeapYear(loCalendar.get(Calendar.YEAR))) {
					// Leap year avoidance
					liDay += 5;
				} else {
					liDay += 6;
				}

				// (day + 6) / 7 rounds up: day 7 gives week 1 and day 8 gives week 2.
				liValueToTest = Math.min(liDay / 7, 52);
			} else {
				liValueToTest = loCalendar.get(Calendar.WEEK_OF_YEAR);
			}

			for (int i = caiPattern.length / 3; i-- > 0;) {
				if (caiPattern[i * 3 + 1] == -1) {
					// Specfic value
					if ((caiPattern[i * 3] == -1) || (liValueToTest == caiPattern[i * 3])) {
						return true;
					}
				} else if (caiPattern[i * 3] == -1) {
					// Week repetition
					return true;
				} else if ((liValueToTest >= caiPattern[i * 3]) && (liValueToTest <= caiPattern[i * 3 + 1])) {
					// 2-50*6 accepts weeks 2, 8, 14 up to 50. A step of 0 makes % throw
					// ArithmeticException once a week falls in the interval.
					if (((liValueToTest - caiPattern[i * 3]) % caiPattern[i * 3 + 2]) == 0) {
						return true;
					}
				}

			}

			return false;
		}

		return true;
	}

	/**
	 * 
	 * {@inheritDoc}.
	 * 
	 * @see com.brasanix.vcore.text.DateMatcher#setPattern(String, Locale)
	 */
	@Override
	public void setPattern(final String pSPattern, final Locale poLocale) {
		if (pSPattern == null) {
			// A null pattern leaves caiPattern null, so match accepts any date. The keywords and
			// time zone stay as they were.
			caiPattern = null;
			return;
		}

		int liPos = pSPattern.indexOf('|');
		int liPosDash;
		int liPosAsterisk;

		String[] laSParameters = pSPattern.split(":");
		if (laSParameters.length > 1) {
			// Get keywords
			for (int i = laSParameters.length - 1; i-- > 0;) {
				// The last element holds the week list, so the loop skips it. Keywords are only
				// ever switched on, never off, across calls.
				cbIgnoreLeapYear = laSParameters[i].equals("ignoreleapyear") || cbIgnoreLeapYear;
				cbAbsoluteWeek = laSParameters[i].equals("absoluteweek") || cbAbsoluteWeek;
			}

			// ignoreleapyear has no effect unless absoluteweek is also set.
			cbIgnoreLeapYear = cbIgnoreLeapYear && cbAbsoluteWeek;
		}

		String[] laSSubPatterns;
		if (liPos == -1) {
			// Set GMT by default
			coTimeZone = TimeZone.getTimeZone("GMT");
			laSSubPatterns = (laSParameters[laSParameters.length - 1]).split(",");
		} else {
			// TimeZone.getTimeZone falls back to GMT for an unknown ID. The week items lie between
			// the last ':' before '|' and the '|': "absoluteweek:5-30|GMT+1" gives "5-30".
			// Searching back from '|' ignores colons inside an ID such as "GMT+01:00".
			coTimeZone = TimeZone.getTimeZone(pSPattern.substring(liPos + 1));
			// Week part lies between the last keyword and the time zone
			laSSubPatterns = (pSPattern.substring(pSPattern.lastIndexOf(':', liPos) + 1, liPos)).split(",");
		}

		// Items are parsed from last to first. A non-numeric item makes parseInt throw
		// NumberFormatException.
		caiPattern = new int[laSSubPatterns.length * 3];

		// Very ugly low level parsing ...
		for (int j = laSSubPatterns.length; j-- > 0;) {
			liPosDash = laSSubPatterns[j].indexOf('-');
			liPosAsterisk = laSSubPatterns[j].indexOf('*');

			if (liPosAsterisk != -1) {
				// A trailing '*' means step 1, so "*" alone is every week.
				if (liPosAsterisk == (laSSubPatterns[j].length() - 1)) {
					// The step value is 1
					caiPattern[j * 3 + 2] = 1;
				} else {
					caiPattern[j * 3 + 2] = Integer.parseInt(laSSubPatterns[j].substring(liPosAsterisk + 1));
				}

				if (liPosAsterisk == 0) {
					// Every week case
					caiPattern[j * 3] = -1;
					caiPattern[j * 3 + 1] = -1;
				} else if (liPosDash == -1) { // No dash, so get the value
					caiPattern[j * 3 + 1] = -1;
					// "5*3" keeps 5 as a single week; the stored step is never read for single
					// weeks.
					caiPattern[j * 3] = Integer.parseInt(laSSubPatterns[j].substring(0, liPosAsterisk));
				} else {
					caiPattern[j * 3 + 1] = Integer.parseInt(laSSubPatterns[j].substring(liPosDash + 1, liPosAsterisk));
					caiPattern[j * 3] = Integer.parseInt(laSSubPatterns[j].substring(0, liPosDash));
				}
			} else { // No *
				caiPattern[j * 3 + 2] = 1;

				if (liPosDash == -1) { // No dash, so get the value
					if (laSSubPatterns[j].length() == 0) {
						// Every week case
						caiPattern[j * 3] = -1;
						caiPattern[j * 3 + 1] = -1;
					} else {
						caiPattern[j * 3 + 1] = -1;
						caiPattern[j * 3] = Integer.parseInt(laSSubPatterns[j]);
					}
				} else { // Get the interval
					// "5-30" stores start 5, end 30 and step 1.
					caiPattern[j * 3 + 1] = Integer.parseInt(laSSubPatterns[j].substring(liPosDash + 1));
					caiPattern[j * 3] = Integer.parseInt(laSSubPatterns[j].substring(0, liPosDash));
				}
			}
		}

		// Memorize the pattern
		cSPattern = pSPattern;
	}

	/**
	 * 
	 * {@inheritDoc}.
	 * 
	 * @see com.brasanix.vcore.text.DateMatcher#iterator(long, long)
	 */
	@Override
	public Iterator<Long> iterator(final long plFromDate, final long plToDate) {
		return new MatcherIterator(plFromDate, plToDate);
	}

}
