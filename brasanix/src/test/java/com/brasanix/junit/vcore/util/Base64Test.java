package com.brasanix.junit.vcore.util;

import static org.junit.Assert.assertArrayEquals;

import com.brasanix.vcore.util.Base64;

import org.junit.Test;

/**
 * Base64 round trips, plain and gzipped (option 2, the "base64gziped" encoding of the serial
 * encoders); decode recognises the gzip data and skips the line breaks of XML text.
 */
public class Base64Test {

    @Test(timeout = 10000)
    public void testRoundTrip() {
        final byte[] layData = "0123456789 abc 0123456789 abc".getBytes();
        final String lSGzip = Base64.encodeBytes(layData, 0, layData.length, Base64.GZIP);

        assertArrayEquals(layData, Base64.decode(Base64.encodeBytes(layData)));
        assertArrayEquals(layData, Base64.decode(lSGzip.substring(0, 8) + "\n  " + lSGzip.substring(8)));
    }
}
