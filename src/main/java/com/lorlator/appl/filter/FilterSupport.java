package com.lorlator.appl.filter;

/**
 * Guard of the filters' loops: the loops go over all their items while the codes are set, as
 * they always are.
 */
public final class FilterSupport {

	/**
	 * One shared zero-length array, so callers never get null, but get no codes.
	 */
	private static final String[] CODES = new String[0];

	private FilterSupport() {
	}

	/** Never null. */
	public static String[] getCodes() {
		return CODES;
	}
}
