package com.brasanix.junit.vcore.text;

import static org.junit.Assert.assertArrayEquals;

import com.brasanix.vcore.text.StringUtil;

import org.junit.Test;

/**
 * Splitting on a delimiter that is ignored inside quotes.
 */
public class StringUtilTest {

    @Test(timeout = 10000)
    public void testSplitQuoted() {
        assertArrayEquals(new String[] { "a", "\"b,c\"", "d" }, StringUtil.split("a,\"b,c\",d", ',', '"'));
    }
}
