package com.lorlator.txserver;

/**
 * The licence keys of the installation. No licence key is installed with this build: the list is
 * always empty, and nothing that asks for a key is granted one.
 */
public final class LicenseChecker {

	private static final String[] NO_KEYS = new String[0];

	private LicenseChecker() {
	}

	/**
	 * The licence keys installed: none.
	 */
	public static String[] getLicenseKeys() {
		// Each call returns a new empty array, which the caller may keep.
		return NO_KEYS.clone();
	}
}
