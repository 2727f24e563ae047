package com.lorlator.custom.rows;

/**
 * Text tests of the row tables.
 */
public final class TextUtil {

	private TextUtil() {
	}

	/** Whether the text is null, empty or only white space. */
	public static boolean isBlank(String text) {
		// The null test comes first, so a null text counts as blank instead of throwing. trim
		// removes only characters up to U+0020, so a no-break space is not blank.
		return text == null || text.trim().isEmpty();
	}
}
