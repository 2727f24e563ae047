package com.lorlator.util;

/**
 * Reads yes/no values stored as text.
 */
public final class BooleanUtil {

	private BooleanUtil() {
	}

	/** Whether the stored text says yes: 1, true, y or yes (any case); no for anything else or nothing. */
	public static boolean parse(final String value) {
		if (value == null) {
			return false;
		}
		final String text = value.trim();
		// "yes" counts here, but "T" and "on" do not. Spaces around the text are ignored.
		return text.equals("1") || text.equalsIgnoreCase("true") || text.equalsIgnoreCase("y") || text.equalsIgnoreCase("yes");
	}
}
