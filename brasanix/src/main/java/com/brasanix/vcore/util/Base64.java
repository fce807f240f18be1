package com.brasanix.vcore.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Static Base64 codec over java.util.Base64, with an optional gzip step and Java object
 * serialization. Encoded text is one line without breaks; decoding skips whitespace and line
 * breaks, and un-gzips data that starts with the gzip magic bytes 1F 8B.
 */
public final class Base64 {

	/**
	 * Option for encodeBytes: gzip the bytes before encoding them.
	 */
	public static final int GZIP = 2;

	private Base64() {
	}

	public static String encodeBytes(final byte[] payData) {
		return encodeBytes(payData, 0, payData.length, 0);
	}

	public static String encodeBytes(final byte[] payData, final int piOffset, final int piLength) {
		return encodeBytes(payData, piOffset, piLength, 0);
	}

	/**
	 * Returns null when gzip compression fails.
	 */
	public static String encodeBytes(final byte[] payData, final int piOffset, final int piLength,
			final int piOptions) {
		if ((piOptions & GZIP) == 0) {
			return java.util.Base64.getEncoder().encodeToString(
					java.util.Arrays.copyOfRange(payData, piOffset, piOffset + piLength));
		}
		try {
			final ByteArrayOutputStream loBytes = new ByteArrayOutputStream();
			final GZIPOutputStream loZip = new GZIPOutputStream(loBytes);
			loZip.write(payData, piOffset, piLength);
			loZip.close();
			return java.util.Base64.getEncoder().encodeToString(loBytes.toByteArray());
		} catch (final IOException leIO) {
			return null;
		}
	}

	/**
	 * Returns null when gzipped data cannot be un-gzipped.
	 */
	public static byte[] decode(final String pSData) {
		final byte[] layData = java.util.Base64.getMimeDecoder().decode(pSData);
		if (layData.length < 2 || layData[0] != (byte) 0x1F || layData[1] != (byte) 0x8B) {
			return layData;
		}
		try {
			return new GZIPInputStream(new ByteArrayInputStream(layData)).readAllBytes();
		} catch (final IOException leIO) {
			return null;
		}
	}

	/**
	 * Returns null when the object cannot be serialized.
	 */
	public static String encodeObject(final Serializable poObject) {
		try {
			final ByteArrayOutputStream loBytes = new ByteArrayOutputStream();
			final ObjectOutputStream loOut = new ObjectOutputStream(loBytes);
			loOut.writeObject(poObject);
			loOut.close();
			return encodeBytes(loBytes.toByteArray());
		} catch (final IOException leIO) {
			return null;
		}
	}

	/**
	 * Returns null when the object cannot be read back.
	 */
	public static Object decodeToObject(final String pSData) {
		try {
			final byte[] layData = decode(pSData);
			if (layData == null) {
				return null;
			}
			return new ObjectInputStream(new ByteArrayInputStream(layData)).readObject();
		} catch (final IOException | ClassNotFoundException leError) {
			return null;
		}
	}
}
