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

    /** Empty fields are kept; an unclosed quote runs to the end; a doubled quote stays inside the field. */
    @Test(timeout = 10000)
    public void testSplitEdgeCases() {
        assertArrayEquals(new String[] { "", "a", "", "" }, StringUtil.split(",a,,", ',', '"'));
        assertArrayEquals(new String[] { "a", "\"b,c" }, StringUtil.split("a,\"b,c", ',', '"'));
        assertArrayEquals(new String[] { "\"x\"\"y,z\"", "w" }, StringUtil.split("\"x\"\"y,z\",w", ',', '"'));
        assertArrayEquals(new String[] { "" }, StringUtil.split("", ',', '"'));
    }
}
