// Stands in for the outside utility library com.bamboo.util, which no registry serves:
// only what the transcript code calls.
package com.bamboo.util;

/**
 * Checks on values given by users or read from records.
 */
public final class Validate {

	private Validate() {
	}

	/** Whether the text is null, empty or only white space. */
	public static boolean isBlank(String text) {
		if (text == null) {
			return true;
		}
		for (int i = 0; i < text.length(); i++) {
			if (!Character.isWhitespace(text.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
