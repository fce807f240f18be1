package com.brasanix.junit.vcore.util;

import static org.junit.Assert.assertEquals;

import com.brasanix.vcore.util.FastMath;

import org.junit.Test;

/**
 * FastMath against java.lang.Math: sin, cos, tan and atan, whose polynomials carry nine-digit coefficients, within
 * 1e-7; fastAsin and acos, built on a cubic with seven-digit coefficients (its own comment gives 0.52363 for asin 0.5,
 * that is pi/6 = 0.52360), within 1e-4.
 */
public class FastMathTest {
    @Test(timeout = 10000)
    public void testAgainstMath() {
        for (int i = -2000; i <= 2000; i++) {
            final double ldAngle = i / 100d;
            assertEquals("sin " + ldAngle, Math.sin(ldAngle), FastMath.sin(ldAngle), 1e-7);
            assertEquals("cos " + ldAngle, Math.cos(ldAngle), FastMath.cos(ldAngle), 1e-7);
            assertEquals("atan " + ldAngle, Math.atan(ldAngle), FastMath.atan(ldAngle), 1e-7);
        }
        for (int i = -150; i <= 150; i++) {
            final double ldAngle = i / 100d;
            final double ldTan = Math.tan(ldAngle);
            assertEquals("tan " + ldAngle, ldTan, FastMath.tan(ldAngle), 1e-7 * Math.max(1, Math.abs(ldTan)));
        }
        for (int i = -1000; i <= 1000; i++) {
            final double ldValue = i / 1000d;
            assertEquals("asin " + ldValue, Math.asin(ldValue), FastMath.fastAsin(ldValue), 1e-4);
            assertEquals("acos " + ldValue, Math.acos(ldValue), FastMath.acos(ldValue), 1e-4);
        }
    }
}
