package com.brasanix.vcore.text;

import java.util.Iterator;
import java.util.Locale;

/**
 * Date matcher using a time window on years.
 */
public class YearDateMatcher extends DateMatcher {

	/**
	 * The pattern matched.
	 */
	private String cSPattern;

	/**
	 * Creation of a YearDateMatcher.
	 */
	public YearDateMatcher() {
		super();
	}

	/**
	 * Create a date matcher with the provided pattern regarding years.
	 *
	 * @param pSPattern the pattern for this date matcher
	 */
	public YearDateMatcher(final String pSPattern) {
		super();
		// The pattern is only stored and never parsed. match always returns false and iterator
		// returns null, whatever pattern is held.
		setPattern(pSPattern);
	}

	/**
	 *
	 * {@inheritDoc}.
	 *
	 * @see com.brasanix.vcore.text.DateMatcher#setPattern(String, Locale)
	 */
	@Override
	public void setPattern(final String pSPattern, final Locale poLocale) {
		// Memorize the pattern
		cSPattern = pSPattern;
	}

	/**
	 * Returns the pattern of this matcher.
	 *
	 * @return the pattern
	 */
	@Override
	public String getPattern() {
		// Returns the string exactly as given to setPattern, or null if none was set.
		return cSPattern;
	}

	/**
	 * Returns true if the date match the pattern.
	 *
	 * @param plDate Date to match defined in <b>long</b>.
	 * @return true if the date match the expression
	 */
	@Override
	public boolean match(final long plDate) {
		// No date is matched
		return false;
	}

	/**
	 *
	 * {@inheritDoc}.
	 *
	 * @see com.brasanix.vcore.text.DateMatcher#iterator(long, long)
	 */
	@Override
	public Iterator<Long> iterator(final long plFromDate, final long plToDate) {
		// No iteration available
		return null;
	}

}
