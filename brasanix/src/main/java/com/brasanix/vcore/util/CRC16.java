package com.brasanix.vcore.util;

import java.util.zip.Checksum;

/** CRC16 checksum, computed either with the default algorithm or with CRC-CCITT. */

public class CRC16 implements Checksum
{
	/** Includes the standard ASCII characters. The corresponding CRC16
	* polynomial is 0x8005. This is the usual default choice for CRC16. */
	public static final int DEFAULT = 0;

	/** The corresponding polynomial for CRC-CCITT is 0x1021. This is the common CRC-CCITT. */
	public static final int CCITT = 1;

	/**
	 * Set once by the constructor and never reassigned, so every public method delegates to the
	 * same variant for the life of the object.
	 */
	private Checksum coWorkingCRC = null;

	/**
	* Table driven implementation of the default CRC16.
	*
	*/
	private class CrcDefault implements Checksum {
		/** Lookup table holding the CRC16 value of each byte value (0 to 255). */
		private int[] caiCRCTable = {
		0x0000, 0xC0C1, 0xC181, 0x0140, 0xC301, 0x03C0, 0x0280, 0xC241,
		0xC601, 0x06C0, 0x0780, 0xC741, 0x0500, 0xC5C1, 0xC481, 0x0440,
		0xCC01, 0x0CC0, 0x0D80, 0xCD41, 0x0F00, 0xCFC1, 0xCE81, 0x0E40,
		0x0A00, 0xCAC1, 0xCB81, 0x0B40, 0xC901, 0x09C0, 0x0880, 0xC841,
		0xD801, 0x18C0, 0x1980, 0xD941, 0x1B00, 0xDBC1, 0xDA81, 0x1A40,
		0x1E00, 0xDEC1, 0xDF81, 0x1F40, 0xDD01, 0x1DC0, 0x1C80, 0xDC41,
		0x1400, 0xD4C1, 0xD581, 0x1540, 0xD701, 0x17C0, 0x1680, 0xD641,
		0xD201, 0x12C0, 0x1380, 0xD341, 0x1100, 0xD1C1, 0xD081, 0x1040,
		0xF001, 0x30C0, 0x3180, 0xF141, 0x3300, 0xF3C1, 0xF281, 0x3240,
		0x3600, 0xF6C1, 0xF781, 0x3740, 0xF501, 0x35C0, 0x3480, 0xF441,
		0x3C00, 0xFCC1, 0xFD81, 0x3D40, 0xFF01, 0x3FC0, 0x3E80, 0xFE41,
		0xFA01, 0x3AC0, 0x3B80, 0xFB41, 0x3900, 0xF9C1, 0xF881, 0x3840,
		0x2800, 0xE8C1, 0xE981, 0x2940, 0xEB01, 0x2BC0, 0x2A80, 0xEA41,
		0xEE01, 0x2EC0, 0x2F80, 0xEF41, 0x2D00, 0xEDC1, 0xEC81, 0x2C40,
		0xE401, 0x24C0, 0x2580, 0xE541, 0x2700, 0xE7C1, 0xE681, 0x2640,
		0x2200, 0xE2C1, 0xE381, 0x2340, 0xE101, 0x21C0, 0x2080, 0xE041,
		0xA001, 0x60C0, 0x6180, 0xA141, 0x6300, 0xA3C1, 0xA281, 0x6240,
		0x6600, 0xA6C1, 0xA781, 0x6740, 0xA501, 0x65C0, 0x6480, 0xA441,
		0x6C00, 0xACC1, 0xAD81, 0x6D40, 0xAF01, 0x6FC0, 0x6E80, 0xAE41,
		0xAA01, 0x6AC0, 0x6B80, 0xAB41, 0x6900, 0xA9C1, 0xA881, 0x6840,
		0x7800, 0xB8C1, 0xB981, 0x7940, 0xBB01, 0x7BC0, 0x7A80, 0xBA41,
		0xBE01, 0x7EC0, 0x7F80, 0xBF41, 0x7D00, 0xBDC1, 0xBC81, 0x7C40,
		0xB401, 0x74C0, 0x7580, 0xB541, 0x7700, 0xB7C1, 0xB681, 0x7640,
		0x7200, 0xB2C1, 0xB381, 0x7340, 0xB101, 0x71C0, 0x7080, 0xB041,
		0x5000, 0x90C1, 0x9181, 0x5140, 0x9301, 0x53C0, 0x5280, 0x9241,
		0x9601, 0x56C0, 0x5780, 0x9741, 0x5500, 0x95C1, 0x9481, 0x5440,
		0x9C01, 0x5CC0, 0x5D80, 0x9D41, 0x5F00, 0x9FC1, 0x9E81, 0x5E40,
		0x5A00, 0x9AC1, 0x9B81, 0x5B40, 0x9901, 0x59C0, 0x5880, 0x9841,
		0x8801, 0x48C0, 0x4980, 0x8941, 0x4B00, 0x8BC1, 0x8A81, 0x4A40,
		0x4E00, 0x8EC1, 0x8F81, 0x4F40, 0x8D01, 0x4DC0, 0x4C80, 0x8C41,
		0x4400, 0x84C1, 0x8581, 0x4540, 0x8701, 0x47C0, 0x4680, 0x8641,
		0x8201, 0x42C0, 0x4380, 0x8341, 0x4100, 0x81C1, 0x8081, 0x4040
		};
		/** Current CRC value. */
		private long clValue = 0L;

		/**
		* Constructor for the CrcDefault object.
		*
		*/
		CrcDefault()
		{
			return;
		}

		/**
		* Gets the value attribute of the CrcDefault object.
		*
		* @return   The value value.
		*/
		public long getValue()
		{
			return clValue;
		}

		/** Resets the crc. */
		public void reset()
		{
			clValue = 0L;
		}

		/**
		* Updates the CRC with the bytes of pabData lying in the
		* [piOffset, piOffset + piLength[ interval.
		*
		* @param pabData  byte[]
		* @param piOffset  First byte from the used byte from pabData.
		* @param piLength  Number of the bytes from where the input has to be
		* done.
		*/
		public void update(byte pabData[], int piOffset, int piLength)
		{
			// A piLength of 0 or less leaves the value unchanged. There is no range check of its
			// own, so an offset or length outside the array ends in
			// ArrayIndexOutOfBoundsException.
			for (int i = 0; i < piLength; i++) {
				// Precedence gives (clValue >>> 8) ^ table[...]: the low 8 bits of the running
				// value XORed with the byte pick the entry, and bits are consumed from the low
				// end. The & 255 removes the sign extension of negative bytes. Starting from 0,
				// every entry fits in 16 bits, so the value never grows past 0xFFFF.
				clValue = clValue >>> 8 ^ caiCRCTable[((int) clValue ^ pabData[piOffset + i]) & 255];
			}
		}

		/**
		* Updates the CRC with the low byte of the given <i>int</i>.
		*
		* @param piValue The <i>int</i>-value to be put into the CRC.
		*/
		public void update(int piValue)
		{
			// Only the low 8 bits of piValue count because of the & 255. For example, 0x141 and
			// 0x41 give the same result.
			clValue = clValue >>> 8 ^ caiCRCTable[((int) clValue ^ piValue) & 255];
		}
	}

	/**
	* Bitwise implementation of the CRC-CCITT.
	*
	*/
	private class CrcCcitt implements Checksum {
		/** Current CRC value. */
		private int ciValue = 65535;
		/** CRC-CCITT polynomial (0x1021). */
		private int ciPolynomial = 4129;
		/**
		* Constructor for the CrcCcitt object.
		*
		*/
		CrcCcitt()
		{
			return;
		}

		/**
		* Gets the value attribute of the CrcCcitt object.
		*
		* @return   The value value.
		*/
		public long getValue()
		{
			// ciValue is shifted left without masking, so bits above bit 15 pile up in the int.
			// Only the mask yields the 16-bit CRC. An empty input returns 65535.
			return ciValue & 65535;
		}

		/** Resets the crc. */
		public void reset()
		{
			// CCITT restarts from 0xFFFF, while the default variant restarts from 0. Reset values
			// are therefore not interchangeable between the two.
			ciValue = 65535;
		}

		/**
		* Updates the CRC with the bytes of pabData lying in the
		* [piOffset, piOffset + piLength[ interval.
		*
		* @param pabData  byte[]
		* @param piOffset  First byte from the used byte from pabData.
		* @param piLength  Number of the bytes from where the input has to be
		* done.
		*/
		public void update(byte pabData[], int piOffset, int piLength)
		{
			for (int j = 0; j < piLength; j++) {
				for (int i = 0; i < 8; i++) {
					// i = 0 reads bit 7, so each byte is fed most significant bit first. Sign
					// extension of a negative byte is harmless because the shift is at most 7 and
					// only bit 0 is kept.
					boolean bit = (pabData[piOffset + j] >> 7 - i & 1) == 1;
					// Bit 15 must be read before the shift moves it out of the 16-bit window.
					boolean c15 = (ciValue >> 15 & 1) == 1;
					ciValue <<= 1;
					// The polynomial is applied only when the bit leaving the top differs from the
					// incoming data bit.
					if (c15 ^ bit) {
						ciValue ^= ciPolynomial;
					}
				}
			}
		}

		/**
		* Updates the CRC with the low byte of the given <i>int</i>.
		*
		* @param piValue The <i>int</i>-value to be put into the CRC.
		*/
		public void update(int piValue)
		{
			// Same step as the array form for a single byte. Bits above bit 7 of piValue are never
			// read.
			for (int i = 0; i < 8; i++) {
				boolean bit = (piValue >> 7 - i & 1) == 1;
				boolean c15 = (ciValue >> 15 & 1) == 1;
				ciValue <<= 1;
				if (c15 ^ bit) {
					ciValue ^= ciPolynomial;
				}
			}
		}
	}

	/**
	* Constructor for the CRC16 object.
	*
	* @param piType  Type of CRC16 to be calculated. CCITT selects the
	* CRC-CCITT, any other value the DEFAULT one.
	*/
	public CRC16(int piType)
	{
		// Any value other than CCITT, including values that match neither constant, selects the
		// default variant.
		if (piType == CCITT) {
			coWorkingCRC = new CrcCcitt();
		}
		else {
			coWorkingCRC = new CrcDefault();
		}
	}

	/**
	* Returns the current CRC16 value.
	*
	* @return   The value value.
	*/
	public long getValue()
	{
		return coWorkingCRC.getValue();
	}

	/** Resets the crc. */
	public void reset()
	{
		coWorkingCRC.reset();
	}

	/**
	* Updates the CRC with the low byte of the given <i>int</i>.
	*
	* @param piValue The <i>int</i>-value to be put into the CRC.
	*/
	public void update(int piValue)
	{
		coWorkingCRC.update(piValue);
	}

	/**
	* Updates the CRC with the bytes of pabData lying in the
	* [piOffset, piOffset + piLength[ interval.
	*
	* @param pabData  byte[]
	* @param piOffset  First byte from the used byte from pabData.
	* @param piLength  Number of the bytes from where the input has to be
	* done.
	*/
	public void update(byte pabData[], int piOffset, int piLength)
	{
		coWorkingCRC.update(pabData, piOffset, piLength);
	}
}
