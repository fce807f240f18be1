/*
 * Checks two CRC16 variants by feeding the nine ASCII bytes of "123456789" and comparing the
 * result with a fixed expected value.
 */
package com.brasanix.junit.vcore.util;

import com.brasanix.vcore.util.CRC16;

import junit.framework.TestCase;

/**
 * Unit test for class CRC16. 
 */

public class CRC16Test extends TestCase {
    
    public void testCRC16Default() {
		CRC16 loCrc = new CRC16(0);
		loCrc.update("123456789".getBytes(),0,9);
		assertEquals(loCrc.getValue(), 0xBB3DL);
    }
	
    public void testCRC16CCITT() {
		CRC16 loCrc = new CRC16(1);
		loCrc.update("123456789".getBytes(),0,9);
		assertEquals(loCrc.getValue(), 0x29B1L);
    }
}
