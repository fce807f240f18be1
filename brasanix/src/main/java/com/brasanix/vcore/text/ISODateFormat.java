package com.brasanix.vcore.text;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * This date format is used to parse date formats specified in the ISO8601 standard part 1. The format does not
 * support writing dates, only parsing them.
 * 
 * <p>
 * Here is a list of valid formats with an example of string that can be parsed:
 * </p>
 * 
 * <table width="100%">
 * <tr valign="top">
 * <td>Form 1 - Complete representation</td>
 * </tr>
 * <tr>
 * <td width="50%">
 * <table border="1">
 * <tr>
 * <td>Format</td>
 * <td>Example</td>
 * </tr>
 * <tr>
 * <td>Basic format: YYYYMMDD</td>
 * <td>18851215</td>
 * </tr>
 * <tr>
 * <td>Extended format: YYYY-MM-DD</td>
 * <td>1885-12-15</td>
 * </tr>
 * <tr>
 * <td>Representation with reduced accuracy: YYYY-MM</td>
 * <td>1885-12</td>
 * </tr>
 * <tr>
 * <td>Representation with reduced accuracy: YYYY</td>
 * <td>1885</td>
 * </tr>
 * <tr>
 * <td>Century: YY</td>
 * <td>19 (1900-1999)</td>
 * </tr>
 * <tr>
 * <td>Basic format: YYMMDD</td>
 * <td>851215</td>
 * </tr>
 * <tr>
 * <td>Extended format: YY-MM-DD</td>
 * <td>85-12-15</td>
 * </tr>
 * <tr>
 * <td>Undated Year and Month: --MM</td>
 * <td>--12</td>
 * </tr>
 * </table>
 * </td>
 * <td width="50%">
 * <table border="1">
 * <tr>
 * <td>Format</td>
 * <td>Example</td>
 * </tr>
 * <tr>
 * <td>Basic format: --MMDD</td>
 * <td>--1215</td>
 * </tr>
 * <tr>
 * <td>Extended format: --MM-DD</td>
 * <td>--12-15</td>
 * </tr>
 * <tr>
 * <td>Undated Year: ---DD</td>
 * <td>---15</td>
 * </tr>
 * <tr>
 * <td>Representation with reduced accuracy: -YY-MM (Undated Century)</td>
 * <td>-85-12</td>
 * </tr>
 * <tr>
 * <td>Basic format: -YYMM (Undated Century)</td>
 * <td>-8512</td>
 * </tr>
 * <tr>
 * <td>Representation with reduced accuracy: -YY (Undated Century)</td>
 * <td>-85</td>
 * </tr>
 * <tr>
 * <td>Undated Decade: -Y (1990-1999)</td>
 * <td>-9</td>
 * </tr>
 * </table>
 * </td>
 * </tr>
 * </table>
 * 
 * <table width="100%">
 * <tr valign="top">
 * <td>Form 2 - Normal representation with year, month, day and time.</td>
 * </tr>
 * <tr>
 * <td nowrap>[Date][T[Time][Time Zone]]</td>
 * </tr>
 * <tr>
 * <td>Where <code>[Date]</code> is a valid form of date in Forms 1, 3 or 4 and <code>[Time]</code> a valid form of
 * time in Form 5. Time Zone is Z for UTC time, or [+|-]HH[:MM|MM] for a specific time zone from UTC.</td>
 * </tr>
 * </table>
 * 
 * <table width="100%">
 * <tr valign="top">
 * <td>Form 3 - Ordinal date. In this form, days are counted from the beginning of the year</td>
 * </tr>
 * <tr>
 * <td width="50%">
 * <table border="1">
 * <tr>
 * <td>Format</td>
 * <td>Example</td>
 * </tr>
 * <tr>
 * <td>Basic format: YYYYDDD</td>
 * <td>1985102</td>
 * </tr>
 * <tr>
 * <td>Extended format: YYYY-DDD</td>
 * <td>1985-102</td>
 * </tr>
 * <tr>
 * <td>Basic format: YYDDD</td>
 * <td>85102</td>
 * </tr>
 * <tr>
 * <td>Extended format: YY-DDD</td>
 * <td>85-102</td>
 * </tr>
 * </table>
 * </td>
 * <td width="50%">
 * <table border="1">
 * <tr>
 * <td>Format</td>
 * <td>Example</td>
 * </tr>
 * <tr>
 * <td>Undated Year: -DDD</td>
 * <td>-102</td>
 * </tr>
 * </table>
 * </td>
 * </tr>
 * </table>
 * 
 * <table width="100%">
 * <tr valign="top">
 * <td>Form 4 - Week date. In this form, date are counted in a year with the number of the week and the number of the
 * day in the week</td>
 * </tr>
 * <tr>
 * <td width="50%">
 * <table border="1">
 * <tr>
 * <td>Format</td>
 * <td>Example</td>
 * </tr>
 * <tr>
 * <td>Basic format: YYYY[W]WWD</td>
 * <td>1985W155</td>
 * </tr>
 * <tr>
 * <td>Extended format: YYYY-[W]WW-D</td>
 * <td>1985-W15-5</td>
 * </tr>
 * <tr>
 * <td>Representation with reduced accuracy: YYYY[W]WW</td>
 * <td>1985W15</td>
 * </tr>
 * <tr>
 * <td>Representation with reduced accuracy: YYYY-[W]WW</td>
 * <td>1985-W15</td>
 * </tr>
 * <tr>
 * <td>Basic format: YY[W]WWD</td>
 * <td>85W155</td>
 * </tr>
 * <tr>
 * <td>Extended format: YY-[W]WW-D</td>
 * <td>85-W15-5</td>
 * </tr>
 * <tr>
 * <td>Representation with reduced accuracy: YY[W]WW</td>
 * <td>85W15</td>
 * </tr>
 * <tr>
 * <td>Representation with reduced accuracy: YY-[W]WW</td>
 * <td>85-W15</td>
 * </tr>
 * </table>
 * </td>
 * <td width="50%">
 * <table border="1">
 * <tr>
 * <td>Format</td>
 * <td>Example</td>
 * </tr>
 * <tr>
 * <td>Basic format: -Y[W]WWD</td>
 * <td>-5W155</td>
 * </tr>
 * <tr>
 * <td>Extended format: -Y-[W]WW-D</td>
 * <td>-5-W15-5</td>
 * </tr>
 * <tr>
 * <td>Representation with reduced accuracy: -Y[W]WW</td>
 * <td>-5W15</td>
 * </tr>
 * <tr>
 * <td>Representation with reduced accuracy: -Y-[W]WW</td>
 * <td>-5-W15</td>
 * </tr>
 * <tr>
 * <td>Basic format: -[W]WWD</td>
 * <td>-W155</td>
 * </tr>
 * <tr>
 * <td>Extended format: -[W]WW-D</td>
 * <td>-W15-5</td>
 * </tr>
 * <tr>
 * <td>Representation with reduced accuracy: -[W]WW</td>
 * <td>-W15</td>
 * </tr>
 * <tr>
 * <td>Undated representation with reduced accuracy: -[W]-D</td>
 * <td>-W-5</td>
 * </tr>
 * </table>
 * </td>
 * </tr>
 * </table>
 * 
 * <table width="100%">
 * <tr valign="top">
 * <td>Form 5 - Time. The fractional part (separated by , or .) applies to the last unit given</td>
 * </tr>
 * <tr>
 * <td width="50%">
 * <table border="1">
 * <tr>
 * <td>Format</td>
 * <td>Example</td>
 * </tr>
 * <tr>
 * <td>Basic format: [T]hhmmss</td>
 * <td>T232050</td>
 * </tr>
 * <tr>
 * <td>Extended format: [T]hh:mm:ss</td>
 * <td>T23:20:50</td>
 * </tr>
 * <tr>
 * <td>Basic format: [T]hhmm</td>
 * <td>T2320</td>
 * </tr>
 * <tr>
 * <td>Extended format: [T]hh:mm</td>
 * <td>T23:20</td>
 * </tr>
 * <tr>
 * <td>Basic format: [T]hh</td>
 * <td>T23</td>
 * </tr>
 * </table>
 * </td>
 * <td width="50%">
 * <table border="1">
 * <tr>
 * <td>Format</td>
 * <td>Example</td>
 * </tr>
 * <tr>
 * <td>Basic format: [T]-mmss</td>
 * <td>T-2050</td>
 * </tr>
 * <tr>
 * <td>Extended format: [T]-mm:ss</td>
 * <td>T-20:50</td>
 * </tr>
 * <tr>
 * <td>Representation with reduced accuracy: [T]-mm</td>
 * <td>T-20</td>
 * </tr>
 * <tr>
 * <td>Basic format: [T]--ss</td>
 * <td>T--50</td>
 * </tr>
 * </table>
 * </td>
 * </tr>
 * </table>
 * 
 * <table width="100%">
 * <tr valign="top">
 * <td>Form 6 - Representation starting from the present time. This form can not be mixed with other forms. After N,
 * each value is followed by its unit (Y, M or D, or after T: H, M or S); the value is added to the present time, or
 * set if it is preceded by S. Values may be negative.</td>
 * </tr>
 * <tr>
 * <td width="50%">
 * <table border="1">
 * <tr>
 * <td>Format</td>
 * <td>Example</td>
 * </tr>
 * <tr>
 * <td>Present time: [N]</td>
 * <td>N</td>
 * </tr>
 * <tr>
 * <td>Added time: [N][T]1[H]</td>
 * <td>NT1H</td>
 * </tr>
 * <tr>
 * <td>Added date and time: [N]-1[D][T]1[H]</td>
 * <td>N-1DT1H</td>
 * </tr>
 * <tr>
 * <td>Set time: [N][T][S]0[M][S]0[S]</td>
 * <td>NTS0MS0S</td>
 * </tr>
 * </table>
 * </td>
 * </tr>
 * </table>
 * <p>
 * In all forms, if the century is not specified, the date is given by default in the same century of the current date.
 * </p>
 */
public class ISODateFormat extends DateFormat {

	/**
	 * Create an ISO format parser.
	 */
	public ISODateFormat() {
		// Clearing leaves every field the input does not give at its cleared default (January 1,
		// 1970, 00:00:00.000) instead of the current time. Each parse works on a clone, so this
		// template stays cleared.
		calendar = new GregorianCalendar();
		calendar.clear();
		// ISO weeks start on Monday, and week 1 holds the year's first Thursday.
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.setMinimalDaysInFirstWeek(4);
	}

	@Override
	public StringBuffer format(Date date, StringBuffer buffer, FieldPosition position) {
		// Only parsing is supported, so any format call, including DateFormat.format(Date),
		// throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public Date parse(String string, ParsePosition parsePosition) {
		int start = parsePosition.getIndex();
		try {
			// Upper-casing lets lower-case n, t, s, z and w match the upper-case letters tested
			// below.
			char[] chars = string.toUpperCase().toCharArray();
			int index = parsePosition.getIndex();

			// An empty string, or a start position at or past the end, fails with the error index
			// at that position.
			if (index >= chars.length) {
				parsePosition.setErrorIndex(index);
				return null;
			}

			// Check if started dates are defined
			if (chars[index] == 'N') {
				index++;
				parsePosition.setIndex(index);
				if (index >= chars.length) {
					parsePosition.setIndex(1);
					return new Date();
				}

				// Form 6 works on a clone set to now, so the shared cleared template is never
				// modified.
				Calendar cal = (Calendar) calendar.clone();
				cal.setTime(new Date());

				// Once a T is seen, every later unit is a time unit. M means month before the T
				// and minute after it.
				boolean timeMode = false;
				while (index < chars.length) {
					boolean setValue;
					// S is only taken as the "set" marker at the start of a term, because the unit
					// scan below consumes the letter that follows the digits. In NTS0MS0S, T
					// enters time mode, S0M sets the minute to 0, then S0S sets the second to 0.
					if (chars[index] == 'S') {
						// Absolute form: the date or the time is set to a specific value
						index++;
						parsePosition.setIndex(index);
						setValue = true;
					} else if (chars[index] == 'T') {
						// Switch into time format
						index++;
						parsePosition.setIndex(index);
						timeMode = true;
						continue;
					} else {
						// Relative form: the value is added to the date/time in a specific unit
						setValue = false;
					}

					// A lone S or a trailing minus with nothing after it is an error.
					if (index >= chars.length) {
						parsePosition.setErrorIndex(index);
						return null;
					}

					// Check is the value is negative
					boolean negative;
					if (chars[index] == '-') {
						index++;
						parsePosition.setIndex(index);
						negative = true;
					} else {
						negative = false;
					}

					// Check the unit to process (YEAR, MONTH, DAY, HOUR, MINUTE or SECOND)
					char unit = 0;
					int i;
					// The unit is the first non-digit after the optional sign. If digits run to
					// the end of the string, there is no unit and parsing fails.
					for (i = index; i < chars.length; i++) {
						if ((chars[i] < '0') || (chars[i] > '9')) {
							unit = chars[i];
							break;
						}
					}
					if (unit == 0) {
						parsePosition.setErrorIndex(index);
						return null;
					}

					// The value spans exactly the digits before the unit. With no digits, as in
					// ND, the value is 0.
					int value = extractValue(chars, parsePosition, i - index);

					if (negative) {
						value = -value;
					}

					// Update the field needed
					if (setValue) {
						if (timeMode) {
							switch (unit) {
								case 'H':
									cal.set(Calendar.HOUR_OF_DAY, value);
									break;
								case 'M':
									cal.set(Calendar.MINUTE, value);
									break;
								case 'S':
									cal.set(Calendar.SECOND, value);
									break;
								default:
									parsePosition.setErrorIndex(index);
									return null;
							}
						} else {
							switch (unit) {
								case 'Y':
									cal.set(Calendar.YEAR, value);
									break;
								case 'M':
									// Input months are 1 to 12 but Calendar.MONTH is 0-based. A
									// relative add below is a count, so it is not shifted.
									cal.set(Calendar.MONTH, value - 1);
									break;
								case 'D':
									cal.set(Calendar.DAY_OF_MONTH, value);
									break;
								default:
									parsePosition.setErrorIndex(index);
									return null;
							}
						}
					} else {
						if (timeMode) {
							switch (unit) {
								case 'H':
									// Calendar.add carries into larger fields. N-1D on March 1
									// gives the last day of February, and NT25H moves the date
									// forward by one day.
									cal.add(Calendar.HOUR_OF_DAY, value);
									break;
								case 'M':
									cal.add(Calendar.MINUTE, value);
									break;
								case 'S':
									cal.add(Calendar.SECOND, value);
									break;
								default:
									parsePosition.setErrorIndex(index);
									return null;
							}
						} else {
							switch (unit) {
								case 'Y':
									cal.add(Calendar.YEAR, value);
									break;
								case 'M':
									cal.add(Calendar.MONTH, value);
									break;
								case 'D':
									cal.add(Calendar.DAY_OF_MONTH, value);
									break;
								default:
									parsePosition.setErrorIndex(index);
									return null;
							}
						}
					}

					// Increment position of the parser
					index = i + 1;
					parsePosition.setIndex(index);
				}

				return cal.getTime();
			}

			// Extract the date part
			int year = -1;
			int month = -1;
			int weekOfYear = -1;
			int day = -1;
			int dayOfYear = -1;
			int dayOfWeek = -1;
			int hours = -1;
			int minutes = -1;
			int seconds = -1;
			int milliseconds = -1;
			String timeZoneId = null;

			// After a leading minus, the number of digits up to the first non-digit selects the
			// form. For example -85 has 2 digits and -102 has 3.
			if (chars[index] == '-') {
				// "-" in the beginning => YY, Y, MMDD, MM, DD, DDD
				int i = index + 1;
				char separator = 0;
				for (; i < chars.length; i++) {
					if ((chars[i] < '0') || (chars[i] > '9')) {
						separator = chars[i];
						break;
					}
				}

				parsePosition.setIndex(index + 1);
				switch (i - index - 1) {
					case 0:
						// --MM --MMDD --MM-DD ---DD -[W]WW -[W]WWD -[W]WW-D -[W]-D
						i = index + 2;
						char separator2 = 0;
						for (; i < chars.length; i++) {
							if ((chars[i] < '0') || (chars[i] > '9')) {
								separator2 = chars[i];
								break;
							}
						}

						parsePosition.setIndex(index + 2);
						if (separator == '-') {
							switch (i - index - 2) {
								// For ---DD, the scan from the third character stops at once on
								// the third minus, and the day follows it.
								case 0: // ---DD
									if (separator2 == '-') {
										parsePosition.setIndex(index + 3);
										day = extractValue(chars, parsePosition, 2);
										parsePosition.setIndex(index + 5);
									}
									break;
								case 2: // --MM --MM-DD
									month = extractValue(chars, parsePosition, 2) - 1;
									if (separator2 == '-') {
										parsePosition.setIndex(index + 5);
										day = extractValue(chars, parsePosition, 2);
										parsePosition.setIndex(index + 7);
									} else {
										parsePosition.setIndex(index + 4);
									}
									break;
								case 4: // --MMDD
									month = extractValue(chars, parsePosition, 2) - 1;
									parsePosition.setIndex(index + 4);
									day = extractValue(chars, parsePosition, 2);
									parsePosition.setIndex(index + 6);
									break;
							}
						} else if ((separator == 'w') || (separator == 'W')) {
							switch (i - index - 2) {
								case 0: // -[W]-D
									if (separator2 == '-') {
										parsePosition.setIndex(index + 3);
										int dayNumber = extractValue(chars, parsePosition, 1);
										// ISO numbers days Monday=1 to Sunday=7, while Calendar
										// uses SUNDAY=1, MONDAY=2 ... SATURDAY=7. So 1 to 6 shift
										// by one and 7 maps to SUNDAY. For example 5 (Friday)
										// becomes 6, which is Calendar.FRIDAY.
										dayOfWeek = (dayNumber == 7) ? Calendar.SUNDAY : (dayNumber + 1);
										parsePosition.setIndex(index + 4);
									}
									break;
								case 2: // -[W]WW -[W]WW-D
									weekOfYear = extractValue(chars, parsePosition, 2);
									if (separator2 == '-') {
										parsePosition.setIndex(index + 5);
										int dayNumber = extractValue(chars, parsePosition, 1);
										dayOfWeek = (dayNumber == 7) ? Calendar.SUNDAY : (dayNumber + 1);
										parsePosition.setIndex(index + 6);
									} else {
										parsePosition.setIndex(index + 4);
									}
									break;
								case 3: // -[W]WWD
									weekOfYear = extractValue(chars, parsePosition, 2);
									parsePosition.setIndex(index + 4);
									int dayNumber = extractValue(chars, parsePosition, 1);
									dayOfWeek = (dayNumber == 7) ? Calendar.SUNDAY : (dayNumber + 1);
									parsePosition.setIndex(index + 5);
									break;
							}
						}
						break;
					case 1:
						// -Y[W]WWD -Y-[W]WW-D -Y[W]WW -Y-[W]WW
						year = new GregorianCalendar().get(Calendar.YEAR) / 10 * 10 + extractValue(chars, parsePosition, 1);

						if (separator == '-') {
							// In -Y-WWW the W must sit right after the second minus. A shorter
							// string or another letter fails at that position.
							if ((chars.length < index + 4) || ((chars[index + 3] != 'w') && (chars[index + 3] != 'W'))) {
								parsePosition.setErrorIndex(index + 3);
								return null;
							}

							parsePosition.setIndex(index + 4);
							weekOfYear = extractValue(chars, parsePosition, 2);

							// The day of week is optional and present only when a minus follows
							// the two week digits.
							if ((chars.length > index + 6) && (chars[index + 6] == '-')) {
								parsePosition.setIndex(index + 7);
								int dayNumber = extractValue(chars, parsePosition, 1);
								dayOfWeek = (dayNumber == 7) ? Calendar.SUNDAY : (dayNumber + 1);
								parsePosition.setIndex(index + 8);
							} else {
								parsePosition.setIndex(index + 6);
							}
						} else if ((separator == 'w') || (separator == 'W')) {
							if ((chars.length < index + 3) || ((chars[index + 2] != 'w') && (chars[index + 2] != 'W'))) {
								parsePosition.setErrorIndex(index + 2);
								return null;
							}

							parsePosition.setIndex(index + 3);
							weekOfYear = extractValue(chars, parsePosition, 2);

							parsePosition.setIndex(index + 5);
							if (chars.length > index + 5) {
								int dayNumber = extractValue(chars, parsePosition, 1);
								dayOfWeek = (dayNumber == 7) ? Calendar.SUNDAY : (dayNumber + 1);
								parsePosition.setIndex(index + 6);
							}
						}
						break;
					case 2:
						// -YY-MM -YY
						year = new GregorianCalendar().get(Calendar.YEAR) / 100 * 100 + extractValue(chars, parsePosition, 2);
						if (separator == '-') {
							parsePosition.setIndex(index + 4);
							month = extractValue(chars, parsePosition, 2) - 1;
							parsePosition.setIndex(index + 6);
						} else {
							parsePosition.setIndex(index + 3);
						}
						break;
					case 3:
						// -DDD
						dayOfYear = extractValue(chars, parsePosition, 3);
						parsePosition.setIndex(index + 4);
						break;
					case 4:
						// -YYMM
						year = new GregorianCalendar().get(Calendar.YEAR) / 100 * 100 + extractValue(chars, parsePosition, 2);

						parsePosition.setIndex(index + 3);
						month = extractValue(chars, parsePosition, 2) - 1;
						parsePosition.setIndex(index + 5);
						break;
					default:
						break;
				}
			} else if (chars[index] == 'T' || chars[index] == 't') {
				// If "T" at the beginning, the date part is missing
			} else {
				int i = index + 1;
				char separator = 0;
				for (; i < chars.length; i++) {
					if ((chars[i] < '0') || (chars[i] > '9')) {
						separator = chars[i];
						break;
					}
				}

				switch (i - index) {
					case 2:
						// YY YY-MM-DD YY-[W]WW-D YY-[W]WW YY[W]WWD YY[W]WW YY-DDD
						if (separator == 0) { // YY
							// Two digits alone give a century, so 19 becomes 1900 with month and
							// day left at January 1.
							year = extractValue(chars, parsePosition, 2) * 100;
							parsePosition.setIndex(index + 2);
							break;
						}

						year = new GregorianCalendar().get(Calendar.YEAR) / 100 * 100 + extractValue(chars, parsePosition, 2);
						// Step over the separator so the index points at the first character of
						// the next group.
						i++;
						index = i;
						parsePosition.setIndex(index);

						// Search the next separator
						char separator2 = 0;
						for (; i < chars.length; i++) {
							if ((chars[i] < '0') || (chars[i] > '9')) {
								separator2 = chars[i];
								break;
							}
						}

						if (separator == '-') {
							switch (i - index) {
								// No digits after the minus means a week date, so the next
								// character must be W.
								case 0: // YY-[W]WW-D, YY-[W]WW
									if ((separator2 != 'w') && (separator2 != 'W')) {
										parsePosition.setErrorIndex(index);
										return null;
									}

									parsePosition.setIndex(index + 1);
									weekOfYear = extractValue(chars, parsePosition, 2);
									// -D after the two week digits adds the day of week. Without
									// it, the position stops after the week.
									if ((index + 3 < chars.length) && (chars[index + 3] == '-')) {
										parsePosition.setIndex(index + 4);
										int dayNumber = extractValue(chars, parsePosition, 1);
										dayOfWeek = (dayNumber == 7) ? Calendar.SUNDAY : (dayNumber + 1);
										parsePosition.setIndex(index + 5);
									} else {
										parsePosition.setIndex(index + 3);
									}
									break;
								case 2: // YY-MM-DD
									month = extractValue(chars, parsePosition, 2) - 1;
									// With a two-digit year, the month must be followed by -DD.
									// YY-MM on its own is rejected, while YYYY-MM is accepted
									// below.
									if (separator2 != '-') {
										parsePosition.setErrorIndex(index + 2);
										return null;
									}
									parsePosition.setIndex(index + 3);

									day = extractValue(chars, parsePosition, 2);
									parsePosition.setIndex(index + 5);
									break;
								case 3: // YY-DDD
									dayOfYear = extractValue(chars, parsePosition, 3);
									parsePosition.setIndex(index + 3);
									break;
							}
						} else if ((separator == 'w') || (separator == 'W')) // YY[W]WWD, YY[W]WW
						{
							weekOfYear = extractValue(chars, parsePosition, 2);
							parsePosition.setIndex(index + 2);

							// Any character left after the two week digits is read as the
							// day-of-week digit.
							if ((index + 2) < chars.length) {
								int dayNumber = extractValue(chars, parsePosition, 1);
								dayOfWeek = (dayNumber == 7) ? Calendar.SUNDAY : (dayNumber + 1);
								parsePosition.setIndex(index + 3);
							}
						}
						break;
					case 4:
						// YYYY-MM-DD YYYY-MM YYYY YYYY-DDD
						// YYYY-[W]WW-D YYYY[W]WWD YYYY-[W]WW YYYY[W]WW
						year = extractValue(chars, parsePosition, 4);

						// Four digits with nothing after them is a year alone, which leaves month
						// and day at January 1.
						if (separator == 0) {
							// YYYY
							parsePosition.setIndex(index + 4);
							break;
						}

						i++;
						index = i;
						parsePosition.setIndex(index);

						// Search the next separator
						separator2 = 0;
						for (; i < chars.length; i++) {
							if ((chars[i] < '0') || (chars[i] > '9')) {
								separator2 = chars[i];
								break;
							}
						}

						if (separator == '-') {
							switch (i - index) {
								case 0: // YYYY-[W]WW-D YYYY-[W]WW
									if ((separator2 != 'w') && (separator2 != 'W')) {
										parsePosition.setErrorIndex(index);
										return null;
									}

									parsePosition.setIndex(index + 1);
									weekOfYear = extractValue(chars, parsePosition, 2);
									if ((index + 3 < chars.length) && (chars[index + 3] == '-')) {
										parsePosition.setIndex(index + 4);
										int dayNumber = extractValue(chars, parsePosition, 1);
										dayOfWeek = (dayNumber == 7) ? Calendar.SUNDAY : (dayNumber + 1);
										parsePosition.setIndex(index + 5);
									} else {
										parsePosition.setIndex(index + 3);
									}
									break;
								case 2: // YYYY-MM-DD YYYY-MM
									month = extractValue(chars, parsePosition, 2) - 1;
									if (separator2 == '-') {
										parsePosition.setIndex(index + 3);

										day = extractValue(chars, parsePosition, 2);
										parsePosition.setIndex(index + 5);
									} else if (separator2 == 0) {
										parsePosition.setIndex(index + 2);
									}
									break;
								case 3: // YYYY-DDD
									dayOfYear = extractValue(chars, parsePosition, 3);
									parsePosition.setIndex(index + 3);
									break;
							}
						} else if ((separator == 'w') || (separator == 'W')) {
							// YYYY[W]WWD, YYYY[W]WW
							weekOfYear = extractValue(chars, parsePosition, 2);
							parsePosition.setIndex(index + 2);

							if ((index + 2) < chars.length) {
								int dayNumber = extractValue(chars, parsePosition, 1);
								dayOfWeek = (dayNumber == 7) ? Calendar.SUNDAY : (dayNumber + 1);
								parsePosition.setIndex(index + 3);
							}
						}
						break;
					// Five digits without a separator are read as YYDDD, so 85102 is day 102 of
					// the year 85 in the current century.
					case 5:
						// YYDDD
						year = new GregorianCalendar().get(Calendar.YEAR) / 100 * 100 + extractValue(chars, parsePosition, 2);
						parsePosition.setIndex(index + 2);
						dayOfYear = extractValue(chars, parsePosition, 3);
						parsePosition.setIndex(index + 5);
						break;
					// Six digits are read as YYMMDD and eight as YYYYMMDD, while seven are ordinal
					// (YYYYDDD). The digit count alone tells them apart.
					case 6:
						// YYMMDD
						year = new GregorianCalendar().get(Calendar.YEAR) / 100 * 100 + extractValue(chars, parsePosition, 2);
						parsePosition.setIndex(index + 2);
						month = extractValue(chars, parsePosition, 2) - 1;
						parsePosition.setIndex(index + 4);
						day = extractValue(chars, parsePosition, 2);
						parsePosition.setIndex(index + 6);
						break;
					case 7:
						// YYYYDDD
						year = extractValue(chars, parsePosition, 4);
						parsePosition.setIndex(index + 4);
						dayOfYear = extractValue(chars, parsePosition, 3);
						parsePosition.setIndex(index + 7);
						break;
					case 8:
						// YYYYMMDD
						year = extractValue(chars, parsePosition, 4);
						parsePosition.setIndex(index + 4);
						month = extractValue(chars, parsePosition, 2) - 1;
						parsePosition.setIndex(index + 6);
						day = extractValue(chars, parsePosition, 2);
						parsePosition.setIndex(index + 8);
						break;
					default:
						break;
				}
			}

			index = parsePosition.getIndex();

			// Extract the time part
			if ((index < chars.length) && ((chars[index] == 'T') || (chars[index] == 't'))) {
				// A T with no time after it is an error.
				if (index + 1 == chars.length)
					throw new IllegalArgumentException();
				// T- starts a time with the hour omitted. The count of digits after T- selects
				// --ss (0), -mm (2) or -mmss (4).
				if (chars[index + 1] == '-') {
					// --ss -mm -mmss -mm:ss
					int i = index + 2;
					char separator2 = 0;
					for (; i < chars.length; i++) {
						if ((chars[i] < '0') || (chars[i] > '9')) {
							separator2 = chars[i];
							break;
						}
					}

					parsePosition.setIndex(index + 2);
					switch (i - index - 2) {
						case 0:
							// --ss
							if (separator2 != '-') {
								break;
							}

							parsePosition.setIndex(index + 3);
							seconds = extractValue(chars, parsePosition, 2);

							// A fraction after the seconds becomes milliseconds and is truncated,
							// so ,5 gives 500 and ,1234 gives 123.
							if ((chars.length > index + 5) && ((chars[index + 5] == ',') || (chars[index + 5] == '.'))) {
								parsePosition.setIndex(index + 6);
								double fraction = extractFractionalValue(chars, parsePosition);
								milliseconds = (int) (fraction * 1000);
							} else {
								parsePosition.setIndex(index + 5);
							}
							break;
						case 2:
							// -mm -mm:ss -mm,m -mm.m -mm:ss,s -mm:ss.s
							minutes = extractValue(chars, parsePosition, 2);

							if (separator2 == ':') {
								parsePosition.setIndex(index + 5);
								seconds = extractValue(chars, parsePosition, 2);

								if ((chars.length > index + 7) && ((chars[index + 7] == ',') || (chars[index + 7] == '.'))) {
									parsePosition.setIndex(index + 8);
									double fraction = extractFractionalValue(chars, parsePosition);
									milliseconds = (int) (fraction * 1000);
								} else {
									parsePosition.setIndex(index + 7);
								}
							} else if ((separator2 == ',') || (separator2 == '.')) {
								parsePosition.setIndex(index + 5);
								double fraction = extractFractionalValue(chars, parsePosition);
								// A fraction on the minutes becomes whole seconds. For example
								// 20,5 gives 30 seconds.
								seconds = (int) (fraction * 60);
								milliseconds = (int) ((fraction * 60000) % 1000);
							} else {
								parsePosition.setIndex(index + 4);
							}
							break;
						case 4:
							// -mmss
							minutes = extractValue(chars, parsePosition, 2);
							parsePosition.setIndex(index + 4);
							seconds = extractValue(chars, parsePosition, 2);

							if ((separator2 == ',') || (separator2 == '.')) {
								parsePosition.setIndex(index + 7);
								double fraction = extractFractionalValue(chars, parsePosition);
								milliseconds = (int) (fraction * 1000);
							} else {
								parsePosition.setIndex(index + 6);
							}
							break;
					}
				} else {
					int i = index + 1;
					char separator = 0;
					for (; i < chars.length; i++) {
						if ((chars[i] < '0') || (chars[i] > '9')) {
							separator = chars[i];
							break;
						}
					}

					parsePosition.setIndex(index + 1);
					switch (i - index - 1) {
						case 2:
							// hh, hh,h, hh:mm, hh:mm,m, hh:mm:ss, hh:mm:ss,s
							hours = extractValue(chars, parsePosition, 2);
							if (separator == ':') {
								// After hh:, the minutes start 4 characters after T. The scan
								// finds whether :ss or a fraction follows.
								i = index + 4;
								separator = 0;
								for (; i < chars.length; i++) {
									if ((chars[i] < '0') || (chars[i] > '9')) {
										separator = chars[i];
										break;
									}
								}

								parsePosition.setIndex(index + 4);
								minutes = extractValue(chars, parsePosition, 2);

								if (separator == ':') {
									parsePosition.setIndex(index + 7);
									seconds = extractValue(chars, parsePosition, 2);

									if ((chars.length > index + 9) && ((chars[index + 9] == ',') || (chars[index + 9] == '.'))) {
										parsePosition.setIndex(index + 10);
										double fraction = extractFractionalValue(chars, parsePosition);

										milliseconds = (int) (fraction * 1000);
									} else {
										parsePosition.setIndex(index + 9);
									}
								} else if ((separator == ',') || (separator == '.')) {
									parsePosition.setIndex(index + 7);
									double fraction = extractFractionalValue(chars, parsePosition);
									seconds = (int) (fraction * 60);
									milliseconds = (int) ((fraction * 60000) % 1000);
								} else {
									parsePosition.setIndex(index + 6);
								}
							} else if ((separator == ',') || (separator == '.')) {
								parsePosition.setIndex(index + 4);
								double fraction = extractFractionalValue(chars, parsePosition);
								// A fraction on the hour becomes whole minutes. For example 23,5
								// gives 30 minutes.
								minutes = (int) (fraction * 60);
								seconds = (int) ((fraction * 3600) % 60);
								milliseconds = (int) ((fraction * 3600000) % 1000);
							} else {
								parsePosition.setIndex(index + 3);
							}
							break;
						case 4:
							// hhmm, hhmm,m
							hours = extractValue(chars, parsePosition, 2);
							parsePosition.setIndex(index + 3);
							minutes = extractValue(chars, parsePosition, 2);

							if ((separator == ',') || (separator == '.')) {
								parsePosition.setIndex(index + 6);
								double fraction = extractFractionalValue(chars, parsePosition);
								// hhmm,m: for example T2320,5 gives 30 seconds.
								seconds = (int) (fraction * 60);
								milliseconds = (int) ((fraction * 60000) % 1000);
							} else {
								parsePosition.setIndex(index + 5);
							}
							break;
						case 6:
							// hhmmss, hhmmss,s
							hours = extractValue(chars, parsePosition, 2);
							parsePosition.setIndex(index + 3);
							minutes = extractValue(chars, parsePosition, 2);
							parsePosition.setIndex(index + 5);
							seconds = extractValue(chars, parsePosition, 2);

							// Here the separator is the first non-digit after the six digits, so a
							// fraction starts 8 characters after T.
							if ((separator == ',') || (separator == '.')) {
								parsePosition.setIndex(index + 8);
								double fraction = extractFractionalValue(chars, parsePosition);
								milliseconds = (int) (fraction * 1000);
							} else {
								parsePosition.setIndex(index + 7);
							}
							break;
					}
				}

				// A zone is only read after a time part, so a date with no T takes the calendar's
				// default zone.
				index = parsePosition.getIndex();
				if (index < chars.length) {
					char separator = chars[index];

					if ((separator == 'Z') || (separator == 'z')) {
						// Timezone UTC
						timeZoneId = "GMT";
						parsePosition.setIndex(index + 1);
					} else if ((separator == '+') || (separator == '-')) {
						// Timezone [+|-]HH[:MM]
						timeZoneId = "GMT" + string.substring(index);
						parsePosition.setIndex(string.length());
					}
				}
			}

			// The zone is set before the fields, so getTime resolves the fields in that zone.
			Calendar cal = (Calendar) calendar.clone();

			if (timeZoneId != null)
				cal.setTimeZone(TimeZone.getTimeZone(timeZoneId));

			// The calendar is lenient, so values out of range, such as month 13 or day 32, roll
			// over into the next month or year instead of failing. Week numbers are ISO weeks, set
			// in the constructor.
			if (year != -1)
				cal.set(Calendar.YEAR, year);
			if (month != -1)
				cal.set(Calendar.MONTH, month);
			if (weekOfYear != -1)
				cal.set(Calendar.WEEK_OF_YEAR, weekOfYear);
			if (dayOfYear != -1)
				cal.set(Calendar.DAY_OF_YEAR, dayOfYear);
			if (day != -1)
				cal.set(Calendar.DAY_OF_MONTH, day);
			// Given with no week or day of month, the day of week picks that weekday within the
			// week the calendar resolves from its defaults.
			if (dayOfWeek != -1)
				cal.set(Calendar.DAY_OF_WEEK, dayOfWeek);

			if (hours != -1)
				cal.set(Calendar.HOUR_OF_DAY, hours);
			if (minutes != -1)
				cal.set(Calendar.MINUTE, minutes);
			if (seconds != -1)
				cal.set(Calendar.SECOND, seconds);
			if (milliseconds != -1)
				cal.set(Calendar.MILLISECOND, milliseconds);

			if (parsePosition.getIndex() != string.length()) {
				parsePosition.setErrorIndex(parsePosition.getIndex());
				parsePosition.setIndex(start);
				return null;
			}

			return cal.getTime();
		} catch (IllegalArgumentException e) {
			if (parsePosition.getErrorIndex() == -1)
				parsePosition.setErrorIndex(parsePosition.getIndex());
			parsePosition.setIndex(start);
			return null;
		}
	}

	/**
	 * Reads exactly length digits starting at the parse position, for example 4 digits of 1985-04
	 * gives 1985. The position is never advanced, so callers set it themselves. A length of 0
	 * returns 0. Too few characters or a non-digit throw IllegalArgumentException.
	 */
	private int extractValue(char[] chars, ParsePosition parsePosition, int length) {
		int index = parsePosition.getIndex();

		if ((index + length) > chars.length)
			throw new IllegalArgumentException();

		int value = 0;
		for (int i = index; i < index + length; i++) {
			if ((chars[i] < '0') || (chars[i] > '9')) {
				parsePosition.setErrorIndex(i);
				throw new IllegalArgumentException();
			}

			value = value * 10 + (chars[i] - '0');
		}

		return value;
	}

	/**
	 * Reads the digits after a decimal separator as a fraction, so 5 gives 0.5 and 25 gives 0.25.
	 * It stops at the first non-digit and moves the position there, or to the end of the input. No
	 * digits give 0.
	 */
	private double extractFractionalValue(char[] chars, ParsePosition parsePosition) {
		int index = parsePosition.getIndex();

		if (index > chars.length)
			throw new IllegalArgumentException();

		double base = 0.1;
		double value = 0;
		for (int i = index; i < chars.length; i++) {
			if ((chars[i] < '0') || (chars[i] > '9')) {
				parsePosition.setIndex(i);
				return value;
			}

			value = value + base * (chars[i] - '0');
			base /= 10;
		}

		parsePosition.setIndex(chars.length);
		return value;
	}

	public static void main(String[] args) {
		// Results print in the default zone until the zone switch below.
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		ISODateFormat parser = new ISODateFormat();

		try {
			// Extended and reduced accuracy representations for calendar date units
			System.out.println("YYYYMMDD     : " + format.format(parser.parse("19850412")));
			System.out.println("YYYY-MM-DD   : " + format.format(parser.parse("1985-04-12")));
			System.out.println("YYYY-MM      : " + format.format(parser.parse("1985-04")));
			System.out.println("YYYY         : " + format.format(parser.parse("1985")));
			// Two digits alone parse as a century, so this prints January 1, 1900.
			System.out.println("YY           : " + format.format(parser.parse("19")));
			System.out.println("YYMMDD       : " + format.format(parser.parse("850412")));
			System.out.println("YY-MM-DD     : " + format.format(parser.parse("85-04-12")));
			System.out.println("-YYMM        : " + format.format(parser.parse("-8504")));
			System.out.println("-YY-MM       : " + format.format(parser.parse("-85-04")));
			System.out.println("-YY          : " + format.format(parser.parse("-85")));
			System.out.println("--MMDD       : " + format.format(parser.parse("--0412")));
			System.out.println("--MM-DD      : " + format.format(parser.parse("--04-12")));
			System.out.println("--MM         : " + format.format(parser.parse("--04")));
			System.out.println("---DD        : " + format.format(parser.parse("---12")));

			System.out.println();

			// Representations for ordinal date units
			System.out.println("YYYYDDD      : " + format.format(parser.parse("1985102")));
			System.out.println("YYYY-DDD     : " + format.format(parser.parse("1985-102")));
			System.out.println("YYDDD        : " + format.format(parser.parse("85102")));
			System.out.println("YY-DDD       : " + format.format(parser.parse("85-102")));
			System.out.println("-DDD         : " + format.format(parser.parse("-102")));

			System.out.println();

			// Representations for week dates
			System.out.println("YYYY[W]WWD   : " + format.format(parser.parse("1985W155")));
			System.out.println("YYYY-[W]WW-D : " + format.format(parser.parse("1985-W15-5")));
			System.out.println("YYYY[W]WW    : " + format.format(parser.parse("1985W15")));
			System.out.println("YYYY-[W]WW   : " + format.format(parser.parse("1985-W15")));
			System.out.println("YY[W]WWD     : " + format.format(parser.parse("85W155")));
			System.out.println("YY-[W]WW-D   : " + format.format(parser.parse("85-W15-5")));
			System.out.println("YY[W]WW      : " + format.format(parser.parse("85W15")));
			System.out.println("YY-[W]WW     : " + format.format(parser.parse("85-W15")));
			System.out.println("-Y[W]WWD     : " + format.format(parser.parse("-5W155")));
			System.out.println("-Y-[W]WW-D   : " + format.format(parser.parse("-5-W15-5")));
			System.out.println("-Y[W]WW      : " + format.format(parser.parse("-5W15")));
			System.out.println("-Y-[W]WW     : " + format.format(parser.parse("-5-W15")));
			System.out.println("-[W]WWD      : " + format.format(parser.parse("-W155")));
			System.out.println("-[W]WW-D     : " + format.format(parser.parse("-W15-5")));
			System.out.println("-[W]WW       : " + format.format(parser.parse("-W15")));
			System.out.println("-[W]-D       : " + format.format(parser.parse("-W-5")));

			System.out.println();

			// Representations for time units
			System.out.println("[T]hh          : " + format.format(parser.parse("T23")) + " local");
			System.out.println("[T]hhmm        : " + format.format(parser.parse("T2320")) + " local");
			System.out.println("[T]hhmm,m      : " + format.format(parser.parse("T2320,5")) + " local");
			System.out.println("[T]hh:mm       : " + format.format(parser.parse("T2320")) + " local");
			System.out.println("[T]hhmmss      : " + format.format(parser.parse("T232050")) + " local");
			System.out.println("[T]hh:mm:ss    : " + format.format(parser.parse("T232050")) + " local");
			System.out.println("[T]--ss        : " + format.format(parser.parse("T--50")) + " local");
			System.out.println("[T]-mm         : " + format.format(parser.parse("T-20")) + " local");
			System.out.println("[T]-mmss       : " + format.format(parser.parse("T-2050")) + " local");
			System.out.println("[T]-mm:ss      : " + format.format(parser.parse("T-20:50")) + " local");

			System.out.println();

			// Representation started from the present time
			System.out.println("[N]            : " + format.format(parser.parse("N")));
			System.out.println("[N][T]1[H]     : " + format.format(parser.parse("NT1H")));
			System.out.println("[N]-1[D][T]1[H]: " + format.format(parser.parse("N-1DT1H")));
			System.out.println("NTS0MS0S       : " + format.format(parser.parse("NTS0MS0S")));

			// From here the output is in GMT, so times parsed with Z print with the same hours
			// they were given.
			format.setTimeZone(TimeZone.getTimeZone("GMT"));

			System.out.println();

			// Times in UTC
			System.out.println("[T]hh[Z]       : " + format.format(parser.parse("T23Z")) + " UTC");
			System.out.println("[T]hhmm[Z]     : " + format.format(parser.parse("T2320Z")) + " UTC");
			System.out.println("[T]hh:mm[Z]    : " + format.format(parser.parse("T2320Z")) + " UTC");
			System.out.println("[T]hhmmss[Z]   : " + format.format(parser.parse("T232050Z")) + " UTC");
			System.out.println("[T]hh:mm:ss[Z] : " + format.format(parser.parse("T232050Z")) + " UTC");
			System.out.println("[T]--ss[Z]     : " + format.format(parser.parse("T--50Z")) + " UTC");
			System.out.println("[T]-mm[Z]      : " + format.format(parser.parse("T-20Z")) + " UTC");
			System.out.println("[T]-mmss[Z]    : " + format.format(parser.parse("T-2050Z")) + " UTC");
			System.out.println("[T]-mm:ss[Z]   : " + format.format(parser.parse("T-20:50Z")) + " UTC");

			System.out.println();

			// Present time displayed in UTC
			System.out.println("[N]            : " + format.format(parser.parse("N")) + " UTC");
		} catch (ParseException error) {
			error.printStackTrace();
		}
	}
}
