package com.brasanix.vcore.serial;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Encoder for the vCore binary format, read back by {@link VCoreBinaryDecoder}.
 * <p>
 * Each value is one opcode of {@link IVCoreBinaryCodes}, a length on 4 bytes (big-endian), then
 * that many bytes: the value of a primitive or a date, the text of a string in the charset of the
 * {@link SerialHints#KEY_CHARSET} hint, the bytes of a byte array, the Java serialization of any
 * other {@link Serializable} object. A Number object has a length of 0 and is followed by its
 * primitive value. The other values hold their class name (the component class for an array),
 * are followed by their content as values, and end with the single byte
 * {@link IVCoreBinaryCodes#OPCODE_END_OF_SEQUENCE}:
 * </p>
 * <ul>
 * <li>an array or a collection: its elements;</li>
 * <li>a map: the key then the value of each entry;</li>
 * <li>a throwable: its message, its cause, then 4 values per stack frame: class, method, file and
 * line (-2 for a native method);</li>
 * <li>an {@link ISerializable} object: the name then the value of each field;</li>
 * <li>an {@link IExternalizable} object: what its encode method writes.</li>
 * </ul>
 */
public class VCoreBinaryEncoder implements IBinaryObjectEncoder<OutputStream>, IVCoreBinaryCodes {

	// --
	// ATTRIBUTES
	// --

	/** The set of parameters that can be attached to this encoder. */
	private final SerialHints coHints;

	/** The stream this encoder writes to. */
	private OutputStream coOutput;

	/** The same stream, for writing numbers. */
	private DataOutputStream coData;

	// --
	// CONSTRUCTION
	// --

	/**
	 * Creates a new instance of VCoreBinaryEncoder; connect() must be called before encoding.
	 */
	public VCoreBinaryEncoder() {
		super();

		final HashMap<SerialHints.Key, Object> loDefaultMapping = new HashMap<SerialHints.Key, Object>();
		loDefaultMapping.put(SerialHints.KEY_CHARSET, "UTF-8");

		this.coHints = new SerialHints(loDefaultMapping);
	}

	// --
	// ACCESSORS
	// --

	/**
	 * {@inheritDoc}
	 */
	public void addSerialHints(final SerialHints poHints) {
		this.coHints.putAll(poHints);
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getSerialHint(final SerialHints.Key poKey) {
		return this.coHints.get(poKey);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setSerialHint(final SerialHints.Key poKey, final Object poValue) {
		this.coHints.put(poKey, poValue);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setSerialHints(final SerialHints poHints) {
		this.coHints.clear();
		this.coHints.putAll(poHints);
	}

	/**
	 * {@inheritDoc}
	 */
	public void connect(final OutputStream poOutput) {
		this.coOutput = poOutput;
		this.coData = new DataOutputStream(poOutput);
	}

	/**
	 * {@inheritDoc}
	 */
	public OutputStream getOutput() {
		return this.coOutput;
	}

	// --
	// ENCODING
	// --

	/**
	 * {@inheritDoc}
	 */
	public void encode(final boolean pbValue) throws SerialException {
		try {
			this.writeHeader(OPCODE_BOOLEAN, 1);
			this.coData.writeBoolean(pbValue);
		} catch (IOException leIO) {
			throw new SerialException(leIO);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void encode(final byte pyValue) throws SerialException {
		try {
			this.writeHeader(OPCODE_BYTE, 1);
			this.coData.writeByte(pyValue);
		} catch (IOException leIO) {
			throw new SerialException(leIO);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void encode(final short psValue) throws SerialException {
		try {
			this.writeHeader(OPCODE_SHORT, 2);
			this.coData.writeShort(psValue);
		} catch (IOException leIO) {
			throw new SerialException(leIO);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void encode(final int piValue) throws SerialException {
		try {
			this.writeHeader(OPCODE_INT, 4);
			this.coData.writeInt(piValue);
		} catch (IOException leIO) {
			throw new SerialException(leIO);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void encode(final long plValue) throws SerialException {
		try {
			this.writeHeader(OPCODE_LONG, 8);
			this.coData.writeLong(plValue);
		} catch (IOException leIO) {
			throw new SerialException(leIO);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void encode(final float pfValue) throws SerialException {
		try {
			this.writeHeader(OPCODE_FLOAT, 4);
			this.coData.writeFloat(pfValue);
		} catch (IOException leIO) {
			throw new SerialException(leIO);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void encode(final double pdValue) throws SerialException {
		try {
			this.writeHeader(OPCODE_DOUBLE, 8);
			this.coData.writeDouble(pdValue);
		} catch (IOException leIO) {
			throw new SerialException(leIO);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void encode(final char pcValue) throws SerialException {
		try {
			this.writeHeader(OPCODE_CHAR, 2);
			this.coData.writeChar(pcValue);
		} catch (IOException leIO) {
			throw new SerialException(leIO);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void encode(final CharSequence poValue) throws SerialException {
		if (poValue == null) {
			this.encodeNull();
		} else if (poValue.getClass() == String.class) {
			this.writeText(OPCODE_STRING, poValue.toString());
		} else if (poValue.getClass() == StringBuffer.class) {
			this.writeText(OPCODE_STRINGBUFFER, poValue.toString());
		} else if (poValue.getClass() == StringBuilder.class) {
			this.writeText(OPCODE_STRINGBUILDER, poValue.toString());
		} else {
			this.encode((Object) poValue);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void encode(final Date poValue) throws SerialException {
		if (poValue == null) {
			this.encodeNull();
		} else {
			try {
				this.writeHeader(OPCODE_DATE, 8);
				this.coData.writeLong(poValue.getTime());
			} catch (IOException leIO) {
				throw new SerialException(leIO);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void encode(final Collection<?> poValue) throws SerialException {
		if (poValue == null) {
			this.encodeNull();
		} else {
			this.writeText(OPCODE_COLLECTION, poValue.getClass().getName());
			for (final Object loElement : poValue) {
				this.encode(loElement);
			}
			this.writeEnd();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void encode(final Map<?, ?> poValue) throws SerialException {
		if (poValue == null) {
			this.encodeNull();
		} else {
			this.writeText(OPCODE_MAP, poValue.getClass().getName());
			for (final Map.Entry<?, ?> loEntry : poValue.entrySet()) {
				this.encode(loEntry.getKey());
				this.encode(loEntry.getValue());
			}
			this.writeEnd();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void encode(final Throwable poThrowable) throws SerialException {
		if (poThrowable == null) {
			this.encodeNull();
		} else if (poThrowable instanceof ISerializable) {
			this.encode((Object) poThrowable);
		} else {
			this.writeText(OPCODE_THROW, poThrowable.getClass().getName());
			this.encode((CharSequence) poThrowable.getMessage());
			this.encode((Object) poThrowable.getCause());
			for (final StackTraceElement loFrame : poThrowable.getStackTrace()) {
				this.encode((CharSequence) loFrame.getClassName());
				this.encode((CharSequence) loFrame.getMethodName());
				this.encode((CharSequence) loFrame.getFileName());
				this.encode(loFrame.getLineNumber());
			}
			this.writeEnd();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void encode(final byte[] paoValue) throws SerialException {
		this.encode(paoValue, 0, paoValue.length);
	}

	/**
	 * {@inheritDoc}
	 */
	public void encode(final byte[] paoValue, final int piOffset, final int piLength) throws SerialException {
		try {
			this.writeHeader(OPCODE_BYTE_ARRAY, piLength);
			this.coData.write(paoValue, piOffset, piLength);
		} catch (IOException leIO) {
			throw new SerialException(leIO);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void encodeRaw(final byte[] paoValue) throws SerialException {
		try {
			this.coData.write(paoValue);
		} catch (IOException leIO) {
			throw new SerialException(leIO);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void encode(final Object poValue) throws SerialException {
		// Same order of tests as the XML encoders.
		if (poValue == null) {
			this.encodeNull();
		} else if (poValue instanceof byte[]) {
			this.encode((byte[]) poValue);
		} else if (poValue.getClass().isArray()) {
			this.writeText(OPCODE_ARRAY, poValue.getClass().getComponentType().getName());
			final int liLength = Array.getLength(poValue);
			for (int i = 0; i < liLength; i++) {
				this.encode(Array.get(poValue, i));
			}
			this.writeEnd();
		} else if (poValue instanceof IExternalizable) {
			this.writeText(OPCODE_OBJECT_IEXTERNAL, poValue.getClass().getName());
			((IExternalizable) poValue).encode(this);
			this.writeEnd();
		} else if (poValue instanceof ISerializable) {
			this.writeText(OPCODE_OBJECT_ISERIAL, poValue.getClass().getName());
			this.encodeFields(poValue.getClass(), poValue);
			this.writeEnd();
		} else if (poValue instanceof Collection) {
			this.encode((Collection<?>) poValue);
		} else if (poValue instanceof Map) {
			this.encode((Map<?, ?>) poValue);
		} else if ((poValue instanceof String) || (poValue instanceof StringBuilder) || (poValue instanceof StringBuffer)) {
			this.encode((CharSequence) poValue);
		} else if (poValue instanceof Date) {
			this.encode((Date) poValue);
		} else if (poValue instanceof Boolean) {
			this.encode(((Boolean) poValue).booleanValue());
		} else if (poValue instanceof Character) {
			this.encode(((Character) poValue).charValue());
		} else if ((poValue instanceof Byte) || (poValue instanceof Short) || (poValue instanceof Integer)
				|| (poValue instanceof Long) || (poValue instanceof Float) || (poValue instanceof Double)) {
			this.encodeNumber((Number) poValue);
		} else if (poValue instanceof Throwable) {
			this.encode((Throwable) poValue);
		} else if (poValue instanceof Serializable) {
			try {
				final ByteArrayOutputStream loBytes = new ByteArrayOutputStream();
				final ObjectOutputStream loOutput = new ObjectOutputStream(loBytes);
				loOutput.writeObject(poValue);
				loOutput.close();
				this.writeHeader(OPCODE_OBJECT, loBytes.size());
				loBytes.writeTo(this.coData);
			} catch (IOException leIO) {
				throw new SerialException(leIO);
			}
		} else {
			throw new SerialException(new NotSerializableException());
		}
	}

	/*------------------------------------------------------------------------------------------------*\
	|* 											Private methods										*|
	\*------------------------------------------------------------------------------------------------*/

	/*
	 * Writes the opcode and the length of a value.
	 */
	private void writeHeader(final byte pyCode, final int piLength) throws IOException {
		this.coData.writeByte(pyCode);
		this.coData.writeInt(piLength);
	}

	/*
	 * Writes a value whose bytes are the given text, in the charset of the hints.
	 */
	private void writeText(final byte pyCode, final String pSText) throws SerialException {
		final Object loCharset = this.coHints.get(SerialHints.KEY_CHARSET);
		try {
			final byte[] layText = ((loCharset == null) || SerialHints.VALUE_CHARSET_DEFAULT.equals(loCharset))
					? pSText.getBytes(Charset.defaultCharset()) : pSText.getBytes((String) loCharset);
			this.writeHeader(pyCode, layText.length);
			this.coData.write(layText);
		} catch (IOException leIO) {
			throw new SerialException(leIO);
		}
	}

	/*
	 * Ends the content of an array, a collection, a map, a throwable or an object.
	 */
	private void writeEnd() throws SerialException {
		try {
			this.coData.writeByte(OPCODE_END_OF_SEQUENCE);
		} catch (IOException leIO) {
			throw new SerialException(leIO);
		}
	}

	/*
	 * Encodes a null pointer.
	 */
	private void encodeNull() throws SerialException {
		try {
			this.writeHeader(OPCODE_NULL, 0);
		} catch (IOException leIO) {
			throw new SerialException(leIO);
		}
	}

	/*
	 * Encodes a Byte, Short, Integer, Long, Float or Double as a Number followed by its primitive value.
	 */
	private void encodeNumber(final Number poValue) throws SerialException {
		try {
			this.writeHeader(OPCODE_NUMBER, 0);
		} catch (IOException leIO) {
			throw new SerialException(leIO);
		}
		if (poValue instanceof Byte) {
			this.encode(poValue.byteValue());
		} else if (poValue instanceof Short) {
			this.encode(poValue.shortValue());
		} else if (poValue instanceof Integer) {
			this.encode(poValue.intValue());
		} else if (poValue instanceof Long) {
			this.encode(poValue.longValue());
		} else if (poValue instanceof Float) {
			this.encode(poValue.floatValue());
		} else {
			this.encode(poValue.doubleValue());
		}
	}

	/*
	 * Encodes the name and value of the fields declared by the given class, then those of its
	 * superclasses, with the same choice of fields as the XML encoders.
	 */
	private void encodeFields(final Class<?> poClass, final Object poValue) throws SerialException {
		final Field[] laoFields = poClass.getDeclaredFields();
		AccessibleObject.setAccessible(laoFields, true);
		for (final Field loField : laoFields) {
			final int liModifiers = loField.getModifiers();
			if (!loField.getName().startsWith("class$") && !Modifier.isTransient(liModifiers)
					&& (!Modifier.isFinal(liModifiers) || !Modifier.isStatic(liModifiers))) {
				this.encode((CharSequence) loField.getName());
				try {
					this.encode(loField.get(poValue));
				} catch (IllegalAccessException leAccess) {
					throw new SerialException(leAccess);
				}
			}
		}
		if (poClass.getSuperclass() != null) {
			this.encodeFields(poClass.getSuperclass(), poValue);
		}
	}
}
