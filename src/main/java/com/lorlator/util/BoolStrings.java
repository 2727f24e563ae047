package com.lorlator.util;

/**
 * Flags as the database keeps them in text columns: "Y" and "N".
 */
public final class BoolStrings {

	private BoolStrings() {
	}

	/** Whether the text is a set flag ("Y", or "true" / "1" as older rows may hold). */
	public static boolean parse(String text) {
		// Spaces around the text are trimmed. Case is ignored for "Y" and "true".
		return text != null && ("Y".equalsIgnoreCase(text.trim()) || "true".equalsIgnoreCase(text.trim()) || "1".equals(text.trim()));
	}

	public static String format(boolean flag) {
		return flag ? "Y" : "N";
	}
}
