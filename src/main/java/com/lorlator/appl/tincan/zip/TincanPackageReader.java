package com.lorlator.appl.tincan.zip;

/**
 * Holds the shared state array the package reader's entries read when they are printed; unset
 * (null) until an entry stores one.
 */
final class TincanPackageReader {

	private static String[] state;

	private TincanPackageReader() {
	}

	/**
	 * Null until setState has been called.
	 */
	static String[] checkState() {
		return state;
	}

	/**
	 * The array is stored as given, not copied, so later changes to it show through to every
	 * reader.
	 */
	static void setState(final String[] value) {
		state = value;
	}
}
