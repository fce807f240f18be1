package com.brasanix.junit.vcore.util;

import static org.junit.Assert.assertEquals;

import com.brasanix.vcore.util.ExprCalculator;

import java.util.Map;

import org.junit.Test;

/**
 * The operators * and / bind tighter than + and -, and operators of equal precedence group from the left; a group in
 * parentheses is one operand.
 */
public class ExprCalculatorTest {

    @Test(timeout = 10000)
    public void testGroups() {
        final Map<String, Number> loParameters = Map.of("x", 4, "y", 2.5, "rate", 10);
        assertEquals(20d, new ExprCalculator("(2+3)*4").eval(loParameters), 0d);
        assertEquals(2.8d, new ExprCalculator("(x+rate)/(y*2)").eval(loParameters), 1e-9);
        assertEquals(7d, new ExprCalculator("(7)").eval(loParameters), 0d);
    }

    /** Precedence and left grouping: 2-1-1 is (2-1)-1, and 2*x+1 is (2*x)+1. */
    @Test(timeout = 10000)
    public void testPrecedence() {
        final Map<String, Number> loParameters = Map.of("x", 4);
        assertEquals(0d, new ExprCalculator("2-1-1").eval(loParameters), 0d);
        assertEquals(9d, new ExprCalculator("2*x+1").eval(loParameters), 0d);
        assertEquals(1d, new ExprCalculator("12/x/3").eval(loParameters), 0d);
    }
}
