package com.brasanix.vcore.util;

/**
 * <p>
 * Provides various methods to aid computations.
 * </p>
 *
 */

public final class Math {

    private Math() {
		// Does nothing
	}

	/**
     * <p>
     * Rounds the specified value to a certain precision.
     * </p>
     *
     * @param  pdValue the double value to round.
     * @param  piPrecision the precision to use.
     * @return a new value, rounded to the specified precision.
     */

    public static double roundDecimal(final double pdValue, final int piPrecision) {
        // Scales, rounds half up, then scales back: 3.14159 at precision 2 gives 314.159, then
        // 314, then 3.14. A negative precision rounds to tens, hundreds and so on.
        final double ldFactor = java.lang.Math.pow(10.0d, piPrecision);
        return java.lang.Math.round(pdValue * ldFactor) / ldFactor;
    }
}
