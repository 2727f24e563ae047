package com.lorlator.appl;

/**
 * The diagnostic modes of binding and searching. None of them is set in this build: the flag
 * and the marker are null.
 */
public final class ConfigUtil {

	private ConfigUtil() {
	}

	public static String getFlag() {
		// This always returns null, so callers see no diagnostic mode set.
		return null;
	}

	public static String getMarker() {
		return null;
	}
}
