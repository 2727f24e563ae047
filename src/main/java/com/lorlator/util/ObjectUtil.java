package com.lorlator.util;

/**
 * Small helpers for values that may be missing.
 */
public final class ObjectUtil {

	private ObjectUtil() {
	}

	/** The text of the value, or the fallback when there is no value. */
	public static String defaultIfNull(Object value, String fallback) {
		// String.valueOf gives the value's toString, e.g. 5 with "-" gives "5".
		return value == null ? fallback : String.valueOf(value);
	}
}
