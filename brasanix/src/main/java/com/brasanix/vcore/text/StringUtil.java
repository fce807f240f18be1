package com.brasanix.vcore.text;

import com.brasanix.vcore.util.IntArrayList;

import java.util.Arrays;
import java.util.HashMap;

/**
 * This is an utility class for String operations, it can be used when standard functions of {@link String} is not sufficient.
 */
public final class StringUtil {

	/**
	 * Private constructor for a utility class.
	 */
	private StringUtil() {
		// Private constructor.
	}

	/**
	 * Count the character occurrences.
	 * 
	 * @param pSBase Base string
	 * @param pcPattern Searched character
	 * @return Number of times the character <i>pattern</i> appears in the string <i>pSBase</i>
	 */
	public static int countOccurences(final String pSBase, final char pcPattern) {
		// An empty base gives 0; each hit resumes the search one character further.
		int liCount = 0;
		int liCurrentIndex = pSBase.indexOf(pcPattern);

		while (liCurrentIndex != -1) {
			liCount++;
			liCurrentIndex = pSBase.indexOf(pcPattern, liCurrentIndex + 1);
		}
		return liCount;
	}

	/**
	 * Count the string occurrences.
	 * 
	 * @param pSBase Base string
	 * @param pSPattern Searched sub-string
	 * @return Number of times the substring <i>pattern</i> appears in the string <i>pSBase</i>
	 */
	public static int countOccurences(final String pSBase, final String pSPattern) {
		// The search resumes one character after the previous hit, so overlapping matches count:
		// "aa" occurs twice in "aaa". An empty pattern is found at every index from 0 to length,
		// so it counts length + 1.
		int liCount = 0;
		int liCurrentIndex = pSBase.indexOf(pSPattern);

		while (liCurrentIndex != -1) {
			liCount++;
			liCurrentIndex = liCurrentIndex < pSBase.length() ? pSBase.indexOf(pSPattern, liCurrentIndex + 1) : -1;
		}
		return liCount;
	}

	/**
	 * Return the copy of the specified string with every occurrence of the specified pattern replaced by another string.
	 *
	 * @param pSBase String in which will be replaced <b>pSSearched</b> with <b>pSReplaced</b>
	 * @param pSSearched String replaced by <b>pSReplaced</b> in <b>pSBase</b>
	 * @param pSReplaced String replacing <b>pSSearched</b> in <b>pSBase</b>
	 * @return the copy of the specified string
	 */
	public static String replace(final String pSBase, final String pSSearched, final String pSReplaced) {
		// When the pattern is absent, the same instance is returned rather than a copy.
		int liEnd = pSBase.indexOf(pSSearched);
		if (liEnd == -1) {
			return pSBase;
		}

		StringBuffer lSBuffer = new StringBuffer();
		int liStart = 0;
		final int liLength = pSSearched.length();

		// Matches do not overlap here because the search resumes after the whole match: replacing
		// "aa" by "b" in "aaa" gives "ba".
		do {
			lSBuffer.append(pSBase.substring(liStart, liEnd)).append(pSReplaced);
			liStart = liEnd + liLength;
			liEnd = liLength > 0 ? pSBase.indexOf(pSSearched, liStart) : (liStart < pSBase.length() ? liStart + 1 : -1);
		} while (liEnd != -1);

		// Appends the tail after the last match, which may be empty.
		lSBuffer.append(pSBase.substring(liStart));

		return lSBuffer.toString();
	}

	/**
	 * Return a String of 'size' same characters.
	 * 
	 * @param pcChar Repeated character
	 * @param piCount Expected repetition count
	 * @return String of 'piCount' same characters
	 */
	public static String repeatedString(final char pcChar, final int piCount) {
		// A count of 0 gives an empty string. A negative count makes the array allocation throw
		// NegativeArraySizeException.
		final char[] lacResult = new char[piCount];
		Arrays.fill(lacResult, pcChar);
		return new String(lacResult);
	}

	/**
	 * Left pad the current String using the specified character to reach the specified size (total length). If expected length is below current string
	 * size, nothing is done.
	 * 
	 * @param pSString String to pad
	 * @param pcChar Character used for padding
	 * @param piCount the total length expected
	 * @return the current string padded to the expected length
	 */
	public static String leftPadding(final String pSString, final char pcChar, final int piCount) {
		final int liLength = pSString.length();

		// The count passed on is always positive. A target at or below the length returns the same
		// instance.
		if (liLength < piCount) {
			return repeatedString(pcChar, piCount - liLength) + pSString;
		}

		return pSString;
	}

	/**
	 * Right pad the current String using the specified character to reach the specified size (total length). If expected length is below current string
	 * size, nothing is done.
	 * 
	 * @param pSString String to pad
	 * @param pcChar Character used for padding
	 * @param piCount the total length expected
	 * @return the current string padded to the expected length
	 */
	public static String rightPadding(final String pSString, final char pcChar, final int piCount) {
		final int liLength = pSString.length();

		// The count passed on is always positive. A target at or below the length returns the same
		// instance.
		if (liLength < piCount) {
			return pSString + repeatedString(pcChar, piCount - liLength);
		}

		return pSString;
	}

	/**
	 * Find the index of the first non whitespace character in this string.
	 * 
	 * @param pSString the string
	 * @return the index in string of the first found non whitespace character, or -1 if only whitespace in this string
	 * 
	 * @see Character#isWhitespace(char)
	 */
	public static int indexOfNonWhiteSpace(final String pSString) {
		return indexOfNonWhiteSpace(pSString, 0);
	}

	/**
	 * Find the index of the first non whitespace character in this string searching after piStartIndex.
	 * 
	 * @param pSString the string
	 * @param piStartIndex the index at which (included) the searching is performed
	 * @return the index in string of the first found non whitespace character, or -1 if only whitespace in this string
	 * 
	 * @see Character#isWhitespace(char)
	 */
	public static int indexOfNonWhiteSpace(final String pSString, int piStartIndex) {
		// A start index past the end returns -1 without calling charAt. A negative one makes
		// charAt throw.
		final int liLength = pSString.length();

		for (; piStartIndex < liLength; piStartIndex++) {
			if (!Character.isWhitespace(pSString.charAt(piStartIndex))) {
				return piStartIndex;
			}
		}

		return -1;
	}

	/**
	 * Find the index of the first whitespace character in this string.
	 * 
	 * @param pSString the string
	 * @return the index in string of the first found whitespace character, or -1 if no whitespace in this string.
	 * 
	 * @see Character#isWhitespace(char)
	 */
	public static int indexOfWhiteSpace(final String pSString) {
		return indexOfWhiteSpace(pSString, 0);
	}

	/**
	 * Find the index of the first whitespace character in this string, search after piStartIndex.
	 * 
	 * @param pSString the string
	 * @param piStartIndex the index at which (included) the searching is performed
	 * @return the index in string of the first found whitespace character, or -1 if no whitespace in this string.
	 * 
	 * @see Character#isWhitespace(char)
	 */
	public static int indexOfWhiteSpace(final String pSString, int piStartIndex) {
		final int liLength = pSString.length();

		for (; piStartIndex < liLength; piStartIndex++) {
			if (Character.isWhitespace(pSString.charAt(piStartIndex))) {
				return piStartIndex;
			}
		}

		return -1;
	}

	/**
	 * Return a string of digits of fixed length using padding to the left.
	 * 
	 * @param piValue number to convert in String
	 * @param pcPrefixChar data to add as prefix
	 * @param piLength number expected
	 * @return string of digits of fixed length, null if piValue contains more digit than piLength.
	 */
	public static String toFixedLengthInt(final int piValue, final char pcPrefixChar, final int piLength) {
		// The minus sign of a negative value counts toward the width: (42, '0', 5) gives "00042",
		// and 123456 with width 5 gives null.
		final String lSInt = String.valueOf(piValue);
		final int liLength = lSInt.length();

		if (liLength > piLength) {
			return null;
		}
		else if (liLength == piLength) {
			return lSInt;
		}

		return repeatedString(pcPrefixChar, piLength - liLength) + lSInt;
	}

	/**
	 * Removes whitespace from the left side of a string. It is similar to {@link String#trim()} but removes whitespace from the left side of the string
	 * only.
	 * 
	 * @param pSValue String to trim
	 * @return String trimmed to the left of the String pSValue.
	 */
	public static String trimLeft(final String pSValue) {
		// An empty or all-whitespace string yields "".
		final int liLength = pSValue.length();

		for (int i = 0; i < liLength; i++) {
			if (!Character.isWhitespace(pSValue.charAt(i))) {
				return pSValue.substring(i);
			}
		}

		return "";
	}

	/**
	 * Removes whitespace from the right side of a string.
	 * 
	 * @param pSValue String to trim
	 * @return String trimmed to the right of the String pSValue.
	 */
	public static String trimRight(final String pSValue) {
		final int liLength = pSValue.length();

		// i-- > 0 visits indices length-1 down to 0, and i + 1 keeps the last non-whitespace char.
		for (int i = liLength; i-- > 0;) {
			if (!Character.isWhitespace(pSValue.charAt(i))) {
				return pSValue.substring(0, i + 1);
			}
		}

		return "";
	}

	/**
	 * Removes a particular character from the left side of a string.
	 * 
	 * @param pSValue String to trim
	 * @param pcChar character to remove
	 * @return String trimmed to the left of the String pSValue.
	 */
	public static String trimLeft(final String pSValue, final char pcChar) {
		// Only the given character is stripped, not whitespace. A string made only of it yields
		// "".
		final int liLength = pSValue.length();

		for (int i = 0; i < liLength; i++) {
			if (pSValue.charAt(i) != pcChar) {
				return pSValue.substring(i);
			}
		}

		return "";
	}

	/**
	 * Split the specified string into multiple strings.
	 * 
	 * @param pSString String to split
	 * @param pSDelims list of delimiters
	 * @return an array of strings, which contains a least the pattern number + 1 elements
	 */
	public static String[] split(final String pSString, final String pSDelims) {
		// Each delimiter char is used once, in order, searched after the previous hit:
		// split("a:b-c", ":-") gives {"a","b","c"}. When one is missing, the rest of the string
		// fills that slot and later slots stay null: split("a:b", ":-") gives {"a","b",null}.
		final char[] lacDelims = pSDelims.toCharArray();
		final String[] laSResult = new String[lacDelims.length + 1];

		int liStartPos = 0;
		int liPos;
		int i;
		for (i = 0; i < lacDelims.length; i++) {
			liPos = pSString.indexOf(lacDelims[i], liStartPos);
			if (liPos == -1) {
				break;
			}
			laSResult[i] = pSString.substring(liStartPos, liPos);
			liStartPos = liPos + 1;
		}

		laSResult[i] = pSString.substring(liStartPos);

		return laSResult;
	}

	/**
	 * Split the specified string into multiple strings.
	 * 
	 * @param pSString String to split
	 * @param pcDelim delimiter
	 * @param pcQuote quoting character, can be escaped by doublet
	 * @return an array of strings, which contains a least the pattern number + 1 elements
	 */
	public static String[] split(final String pSString, final char pcDelim, final char pcQuote) {
		// The first pass records delimiter positions outside quotes, and the second cuts the
		// fields. Quote chars stay in the fields: split("a,\"b,c\",d", ',', '"') gives {"a",
		// "\"b,c\"", "d"}.
		final IntArrayList loPositions = new IntArrayList();
		final char[] lacString = pSString.toCharArray();

		int i;
		for (i = 0; i < lacString.length; i++) {
			if (lacString[i] == pcQuote) {
				// Skip data in quote
				do {
					i++;
				} while (i < lacString.length && lacString[i] != pcQuote);
			}
			else if (lacString[i] == pcDelim) {
				loPositions.add(i);
			}
		}

		// With no delimiter, the result is a one-element array holding the input itself.
		if (loPositions.isEmpty()) {
			return new String[] { pSString };
		}

		final String[] laSResult = new String[loPositions.size() + 1];

		int liPos;
		int liOld = 0;
		for (i = 0; i < loPositions.size(); i++) {
			liPos = loPositions.get(i);
			laSResult[i] = pSString.substring(liOld, liPos);
			liOld = liPos + 1;
		}

		// The field after the last delimiter may be empty: "a," gives {"a", ""}.
		laSResult[loPositions.size()] = pSString.substring(liOld);

		return laSResult;
	}

	/**
	 * Check the validity of an email address format (does not look for the availability of them, for this you will need to check it on the corresponding
	 * SMTP server).
	 * 
	 * @param pSAddress the email address to check
	 * @return true or false according to the validity of the address
	 */
	public static boolean checkEmailAddress(final String pSAddress) {
		if (pSAddress == null || pSAddress.length() < 5) {
			return false;
		}

		return pSAddress
				.matches("[-!#$%&'*+\\\\\\./0-9=?A-Z\\^_`a-z{|}~]+@[-!#$%&'*+\\\\/0-9=?A-Z\\^_`a-z{|}~]+\\.[-!#$%&'*+\\\\\\./0-9=?A-Z\\^_`a-z{|}~]+");
	}

	/**
	 * Truncate a string if it exceeds a give length.
	 * 
	 * @param pSString The input string to truncate
	 * @param piMaxLength The maximum length of the string before truncating
	 * @return a truncated string if the input string is exceeding max length, otherwise it is returned untruncated
	 */
	public static String truncate(final String pSString, final int piMaxLength) {
		// "..." is appended, so the result is piMaxLength + 3 chars long: truncate("abcdef", 4)
		// gives "abcd...". A negative limit makes substring throw.
		if (pSString.length() > piMaxLength) {
			return pSString.substring(0, piMaxLength) + "...";
		}
		return pSString;
	}

	/**
	 * Map of String characters used to convert a Unicode string to ASCII-7 bits.
	 */
	private static final HashMap<Character, String> coAccents;

	/**
	 * Simple method to move an Unicode string to a pseudo ASCII-7 bit string.
	 * 
	 * @param pSUnicodeString Unicode string to convert to ASCII-7 bits.
	 * @return the ASCII-7 bits string, using conventional equivalent (i.e. "œ") instead of special characters
	 */
	public static String toAscii(final String pSUnicodeString) {
		// A string with every char below 128 is returned as the same instance, and no buffer is
		// allocated.
		final char[] lacSource = pSUnicodeString.toCharArray();

		// Test if conversion needed
		for (int i = 0; i < lacSource.length; i++) {
			if (lacSource[i] >= 128) {
				String lSEquiv;
				int liStart = 0;
				// Alloc String at the best place
				StringBuffer lSBuffer = new StringBuffer(pSUnicodeString.length() + 64);

				// Starts at the first char at or above 128. Earlier chars are copied later as one
				// run, since liStart is still 0.
				do {
					lSEquiv = coAccents.get(new Character(lacSource[i]));

					if (lSEquiv != null) {
						// Copies the unchanged run from liStart to i before the replacement.
						lSBuffer.append(lacSource, liStart, i - liStart).append(lSEquiv);
						liStart = i + 1;
					}
					else if (lacSource[i] >= 128) {
						// A char at or above 128 without an entry becomes '?'. Each half of a
						// surrogate pair is handled alone, giving "??".
						lSBuffer.append(lacSource, liStart, i - liStart).append('?');
						liStart = i + 1;
					}

				} while (++i < lacSource.length);

				// Flushes the trailing run of unchanged chars.
				return lSBuffer.append(lacSource, liStart, i - liStart).toString();
			}
		}

		return pSUnicodeString;
	}

	static {
		// Keys are single UTF-16 chars and values may be longer, so the output can grow. The map
		// is filled only here, during class initialisation.
		coAccents = new HashMap<Character, String>();

		coAccents.put(new Character('Á'), "A");
		coAccents.put(new Character('á'), "a");
		coAccents.put(new Character('Â'), "A");
		coAccents.put(new Character('â'), "a");
		coAccents.put(new Character('´'), "'");
		coAccents.put(new Character('Æ'), "AE");
		coAccents.put(new Character('æ'), "ae");
		coAccents.put(new Character('À'), "A");
		coAccents.put(new Character('à'), "a");
		coAccents.put(new Character('Å'), "A");
		coAccents.put(new Character('å'), "a");
		coAccents.put(new Character('Ã'), "A");
		coAccents.put(new Character('ã'), "a");
		coAccents.put(new Character('Ä'), "A");
		coAccents.put(new Character('ä'), "a");
		coAccents.put(new Character('Ç'), "C");
		coAccents.put(new Character('ç'), "c");
		coAccents.put(new Character('¢'), "cent");
		coAccents.put(new Character('©'), "(c)");
		coAccents.put(new Character('÷'), "/");
		coAccents.put(new Character('É'), "E");
		coAccents.put(new Character('é'), "e");
		coAccents.put(new Character('Ê'), "E");
		coAccents.put(new Character('ê'), "e");
		coAccents.put(new Character('È'), "E");
		coAccents.put(new Character('è'), "e");
		coAccents.put(new Character('Ë'), "E");
		coAccents.put(new Character('ë'), "e");
		coAccents.put(new Character('€'), "euros");
		coAccents.put(new Character('½'), "1/2");
		coAccents.put(new Character('¼'), "1/4");
		coAccents.put(new Character('¾'), "3/4");
		coAccents.put(new Character('≥'), ">=");
		coAccents.put(new Character('…'), "...");
		coAccents.put(new Character('Í'), "I");
		coAccents.put(new Character('í'), "i");
		coAccents.put(new Character('Î'), "I");
		coAccents.put(new Character('î'), "i");
		coAccents.put(new Character('¡'), "i");
		coAccents.put(new Character('Ì'), "I");
		coAccents.put(new Character('ì'), "i");
		coAccents.put(new Character('?'), "inf");
		coAccents.put(new Character('Ï'), "I");
		coAccents.put(new Character('ï'), "i");
		coAccents.put(new Character('«'), "\"");
		coAccents.put(new Character('“'), "\"");
		coAccents.put(new Character('?'), "<=");
		coAccents.put(new Character('‹'), "<");
		coAccents.put(new Character('‘'), "'");
		coAccents.put(new Character('?'), "-");
		coAccents.put(new Character('?'), "!=");
		coAccents.put(new Character('Ñ'), "N");
		coAccents.put(new Character('ñ'), "n");
		coAccents.put(new Character('Ó'), "O");
		coAccents.put(new Character('ó'), "o");
		coAccents.put(new Character('Ô'), "O");
		coAccents.put(new Character('ô'), "o");
		coAccents.put(new Character('Œ'), "OE");
		coAccents.put(new Character('œ'), "oe");
		coAccents.put(new Character('Ò'), "O");
		coAccents.put(new Character('ò'), "o");
		coAccents.put(new Character('Ø'), "O");
		coAccents.put(new Character('ø'), "o");
		coAccents.put(new Character('Õ'), "O");
		coAccents.put(new Character('õ'), "o");
		coAccents.put(new Character('Ö'), "O");
		coAccents.put(new Character('ö'), "o");
		coAccents.put(new Character('±'), "+/-");
		coAccents.put(new Character('»'), "\"");
		coAccents.put(new Character('”'), "\"");
		coAccents.put(new Character('®'), "(r)");
		coAccents.put(new Character('›'), ">");
		coAccents.put(new Character('Š'), "S");
		coAccents.put(new Character('š'), "s");
		coAccents.put(new Character('ß'), "B");
		coAccents.put(new Character('×'), "x");
		coAccents.put(new Character('™'), "tm");
		coAccents.put(new Character('Ú'), "U");
		coAccents.put(new Character('ú'), "u");
		coAccents.put(new Character('Û'), "U");
		coAccents.put(new Character('û'), "u");
		coAccents.put(new Character('Ù'), "U");
		coAccents.put(new Character('ù'), "u");
		coAccents.put(new Character('¨'), "&uml;");
		coAccents.put(new Character('Ü'), "U");
		coAccents.put(new Character('ü'), "u");
		coAccents.put(new Character('Ý'), "Y");
		coAccents.put(new Character('ý'), "y");
		coAccents.put(new Character('Ÿ'), "Y");
		coAccents.put(new Character('ÿ'), "y");
	}
}
