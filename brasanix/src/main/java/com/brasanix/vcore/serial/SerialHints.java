package com.brasanix.vcore.serial;

import com.brasanix.vcore.util.GenericHints;

import java.util.Map;

/**
 * Specific map containing hints that are usually known by the serialization mechanism.
 * 
 *
 */
public class SerialHints extends GenericHints<SerialHints.Key> {
	
	/**
	 * Key associated with serial hints.
	 * 
	 *
	 */
	public static class Key extends GenericHints.Key {

		/**
		 * Each key constant below is created with its own distinct int.
		 */
		public Key(final int piPrivateKey) {
			super(piPrivateKey);
		}
		
		/*------------------------------------------------------------------------------------------------*\
		|* 											GenericHints.Key - Overrides							*|
		\*------------------------------------------------------------------------------------------------*/
		
		/**
		 * {@inheritDoc}
		 */
		public boolean isCompatibleValue(final Object poValue) {
			// A plain key accepts only a Value created for this very key, so a String, null or
			// another key's Value is rejected.
			if (poValue instanceof SerialHints.Value) {
				return ((Value)poValue).isCompatibleKey(this);
			}
			return false;
		}
	}

	/**
	 * Key associated with string serial hints.
	 * 
	 *
	 */
	public static class StringKey extends Key {

		public StringKey(final int piPrivateKey) {
			super(piPrivateKey);
		}
		
		/**
		 * {@inheritDoc}
		 */
		public boolean isCompatibleValue(final Object poValue) {
			// String keys accept any String, including the VALUE_*_NO markers and free text such
			// as a charset name; null is rejected.
			return (poValue instanceof String);
		}
	}
	
	/**
	 * Value associated with serial hints.
	 * 
	 *
     */
	public static class Value {
		private Key coKey;
		private int ciIndex;
		
		/**
		 * The index tells values of one key apart, e.g. KEY_TAGS_TYPE uses 0, 1 and 2.
		 */
		public Value(final Key poKey, final int piIndex) {		
			this.coKey = poKey;
			this.ciIndex = piIndex;
		}
		
		/**
		 * Compare two equality descriptors (they should be associated with the same key).
		 * @param poObject the Descriptor to compare with
		 * @return true if the specified descriptor reference to the same object or false
		 */
		public final boolean equals(final Object poObject) {
			// Equality is identity only, so two Values with the same key and index are never
			// equal; callers must reuse the shared constants.
			if (this == poObject) {
				return true;
			}
			return false;
		}
		
		/**
		 * Return the index of the descriptor (given at the creation).
		 * @return the index of the descriptor
		 */
		public final int getIndex() {
			return this.ciIndex;
		}
		
		/**
		 * Indicate if the descriptor can be associated with the given key.
		 * @param poKey a serial hint key
		 * @return true if the descriptor can be associated with the key, otherwise false
		 */
		public final boolean isCompatibleKey(final Key poKey) {			
			// Compared by reference, so a separately built key with the same int does not match.
			if (this.coKey == poKey) {
				return true;
			}
			return false;
		}
		
		/**
		 * Returns an hash code value for the object.
		 * @return an hash code value for this object
		 */
		public final int hashCode() {
			// An identity hash keeps hashCode consistent with identity equality.
			return System.identityHashCode(this); 
		}
	}
	
	/** The specification of the stream decoration behavior. */
	public static final Key KEY_STREAM_DECORATIONS = new Key(0);	
		
		/** Descriptor. */
		public static final Value VALUE_STREAM_DECORATIONS_YES = new Value(KEY_STREAM_DECORATIONS, 0);
		
		/** Descriptor. */
		public static final Value VALUE_STREAM_DECORATIONS_NO = new Value(KEY_STREAM_DECORATIONS, 1);

	/** The specification for what kind of tags will be used inside the XML output. */
	public static final Key KEY_TAGS_TYPE = new Key(1);	
	
		/** Descriptor. */
		public static final Value VALUE_TAGS_TYPE_STANDARD = new Value(KEY_TAGS_TYPE, 0);
		
		/** Descriptor. */
		public static final Value VALUE_TAGS_TYPE_SHORT = new Value(KEY_TAGS_TYPE, 1);
	
		/** Descriptor. */
		public static final Value VALUE_TAGS_TYPE_AUTO = new Value(KEY_TAGS_TYPE, 2);
		
	/** Specifies what string value will be used for the root XML tag. */
	public static final Key KEY_ROOT_TAG = new StringKey(2);
	
		/** Descriptor. */
		public static final String VALUE_ROOT_TAG_NO = "VALUE_ROOT_TAG_NO";
	
	/** Specifies which namespace does the serialized data belong to. */
	public static final Key KEY_NAMESPACE_URI = new StringKey(3);
	
		/** Descriptor. No namespace URI is needed. */
		public static final String VALUE_NAMESPACE_URI_NO = "VALUE_NAMESPACE_URI_NO";
		
	/** Specifies what prefix will be used for encoding the namespace. */
	public static final Key KEY_NAMESPACE_PREFIX = new StringKey(4);
	
		/** Descriptor. */
		public static final String VALUE_NAMESPACE_PREFIX_NO = "VALUE_NAMESPACE_PREFIX_NO";
		
	/** Specifies the charset to use by default. */
	public static final Key KEY_CHARSET = new StringKey(5);	
		
		/** Descriptor. */
		public static final String VALUE_CHARSET_DEFAULT = "VALUE_CHARSET_PLATFORM";
		
	/**
	 * Constructor of SerialHints.
	 *
	 * @param poKey The key of the initial hint
	 * @param poValue The value of the initial hint
	 */
	public SerialHints(final Key poKey, final Object poValue) {
		super(poKey, poValue);
	}
  
	/**
	 * Constructor of SerialHints.
	 *
	 * @param poInit The initial hints
	 */
	public SerialHints(Map<Key, ?> poInit) {
		super(poInit);
	}
}
