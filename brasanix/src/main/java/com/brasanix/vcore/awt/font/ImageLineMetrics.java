/*
 * Computes line metrics for text drawn with an ImageFont by looking up each character's entry in
 * the font's coDigits map. Both constructors walk the text once and keep only three totals, fixed
 * at construction: the summed advance, the largest entry offset as descent, and the largest image
 * height minus offset as ascent. Entries with no image add only their advance, and characters
 * missing from the map are skipped. Only the String constructor prints a warning for a missing
 * character. Baseline, underline and strikethrough values are all zero, and leading and reference
 * height come from the font's ciRefHeight.
 */
package com.brasanix.vcore.awt.font;

import java.awt.font.LineMetrics;

public class ImageLineMetrics extends LineMetrics {
	private final ImageFont coFont;
	private final int ciTextLength;
	private final int ciAscent;
	private final int ciDescent;
	private final int ciAdvance;

	ImageLineMetrics(final ImageFont poFont, final String pSText) {
		this.ciTextLength = pSText.length();
		this.coFont = poFont;
		
		int liDescent = 0;
		int liAscent = 0;
		int liAdvance = 0;

		// Walks from the last character to the first; the order does not matter because only sums
		// and maxima are kept.
		for(int i = this.ciTextLength; i-- > 0; ) {
			final char lcChar = pSText.charAt(i);
			final ImageFont.DigitEntry loEntry = poFont.coDigits.get(new Character(lcChar));
			if(loEntry == null) {
				System.err.println(new StringBuilder("Warning : character '")
						.append(lcChar)
						.append("' not supported by the font '")
						.append(this.coFont.getName())
						.append("'")
						.toString()
				);
				continue;
			}
			// An entry without an image adds spacing only and does not change ascent or descent.
			if(loEntry.coDigit == null) {
				liAdvance += loEntry.ciAdvance;
				continue;
			}

			// Example: an image 12 high with offset 3 raises descent to at least 3 and ascent to
			// at least 9.
			if(loEntry.ciOffset > liDescent)
				liDescent = loEntry.ciOffset;
			if(loEntry.coDigit.getHeight() - loEntry.ciOffset > liAscent)
				liAscent = loEntry.coDigit.getHeight() - loEntry.ciOffset;
			// The advance is the entry's own advance plus the image width, so ciAdvance 1 and
			// width 7 add 8.
			liAdvance += loEntry.ciAdvance + loEntry.coDigit.getWidth();
		}

		this.ciDescent = liDescent;
		this.ciAscent = liAscent;
		this.ciAdvance = liAdvance;
	}

	ImageLineMetrics(final ImageFont poFont, final char[] pacText, final int piOffset, final int piLength) {
		this.ciTextLength = piLength;
		this.coFont = poFont;
		
		int liDescent = 0;
		int liAscent = 0;
		int liAdvance = 0;

		// Covers indices piOffset to piOffset+piLength-1, and a range outside the array throws
		// ArrayIndexOutOfBoundsException.
		final int liEndPosition = piLength + piOffset;
		for(int i = liEndPosition; i-- > piOffset; ) {
			final char lcChar = pacText[i];
			final ImageFont.DigitEntry loEntry = poFont.coDigits.get(new Character(lcChar));
			if(loEntry == null)
				continue;
			if(loEntry.coDigit == null) {
				liAdvance += loEntry.ciAdvance;
				continue;
			}

			if(loEntry.ciOffset > liDescent)
				liDescent = loEntry.ciOffset;
			if(loEntry.coDigit.getHeight() - loEntry.ciOffset > liAscent)
				liAscent = loEntry.coDigit.getHeight() - loEntry.ciOffset;
			liAdvance += loEntry.ciAdvance + loEntry.coDigit.getWidth();
		}

		this.ciDescent = liDescent;
		this.ciAscent = liAscent;
		this.ciAdvance = liAdvance;
	}

	public float getAscent() {
		return this.ciAscent;
	}

	public int getBaselineIndex() {
		return 0;
	}

	public float[] getBaselineOffsets() {
		return new float[] { 0.0f, 0.0f, 0.0f };
	}

	public float getDescent() {
		return this.ciDescent;
	}

	/**
	 * Leading subtracts the descent, so this equals ascent plus half the reference height: ascent
	 * 9, descent 3 and ciRefHeight 15 give 9+3+(7-3) = 16.
	 */
	public float getHeight() {
		return this.ciAscent + this.ciDescent + this.getLeading();
	}

	public float getReferenceHeight() {
		return this.coFont.ciRefHeight;
	}

	/**
	 * This is negative when the descent exceeds half the reference height.
	 */
	public float getLeading() {
		return (int)(this.coFont.ciRefHeight * 0.5) - this.ciDescent;
	}

	/**
	 * Counts every character given, including those the font lacks.
	 */
	public int getNumChars() {
		return this.ciTextLength;
	}

	public float getStrikethroughOffset() {
		return 0.0f;
	}

	public float getStrikethroughThickness() {
		return 0.0f;
	}

	public float getUnderlineOffset() {
		return 0.0f;
	}

	public float getUnderlineThickness() {
		return 0.0f;
	}

	public float getAdvance() {
		return this.ciAdvance;
	}
}
