package com.brasanix.junit.vcore.util;

import static org.junit.Assert.assertEquals;

import com.brasanix.vcore.util.ExprCalculator;

import java.util.Map;

import org.junit.Test;

/**
 * Each operator takes all that follows as its right operand; a group in parentheses is one operand.
 */
public class ExprCalculatorTest {

    @Test(timeout = 10000)
    public void testGroups() {
        final Map<String, Number> loParameters = Map.of("x", 4, "y", 2.5, "rate", 10);
        assertEquals(20d, new ExprCalculator("(2+3)*4").eval(loParameters), 0d);
        assertEquals(2.8d, new ExprCalculator("(x+rate)/(y*2)").eval(loParameters), 1e-9);
        assertEquals(7d, new ExprCalculator("(7)").eval(loParameters), 0d);
    }
}
