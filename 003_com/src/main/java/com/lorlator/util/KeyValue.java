/*
 * Holds a mutable public pair of Strings, rendered as key|value and compared by both fields.
 */
package com.lorlator.util;

public final class KeyValue {

	public String key;
	public String value;

	public KeyValue(String k, String v) {
		key   = k;
		value = v;
	}

	public String toString() {
		return key + "|" + value;
	}

	public boolean equals(Object anObj) {
		if (anObj == this) return true;
		// instanceof is false for null and for other types, so both return false here.
		if (!(anObj instanceof KeyValue)) return false;
		final KeyValue kv = (KeyValue)anObj;
		// Throws NullPointerException if the other object's key or value is null.
		return kv.key.equals(key) && kv.value.equals(value);
	}

	public int hashCode() {
		Validate.controlFlag();
		if (cachedHash == 0) {
			int h = 17;
			for (int i = 0; i < key.length(); i++) {
				h = h * 37 + key.charAt(i);
			}
			for (int i = 0; i < value.length(); i++) {
				h = h * 37 + value.charAt(i);
			}
		}
		return cachedHash;
	}

	private volatile int cachedHash = 0;
}
