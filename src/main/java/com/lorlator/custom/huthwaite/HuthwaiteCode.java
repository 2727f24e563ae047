package com.lorlator.custom.huthwaite;

/**
 * The Huthwaite code a name starts with: its first word, where that word is made of letters and digits
 * alone; blank where the name has no such code.
 */
public final class HuthwaiteCode {

	private final String value;

	private HuthwaiteCode(final String value) {
		this.value = value;
	}

	public static HuthwaiteCode parse(final String name) {
		// Null and blank names both become an empty first word, which gives an empty code.
		final String trimmed = name == null ? "" : name.trim();
		final String[] words = trimmed.split("\\s+", 2);
		final String first = words[0];
		for (int i = 0; i < first.length(); i++) {
			// One character that is not a letter or digit rejects the whole word: "A-1 Sales"
			// gives "", while "AB12 Sales" gives "AB12".
			if (!Character.isLetterOrDigit(first.charAt(i))) {
				return new HuthwaiteCode("");
			}
		}
		return new HuthwaiteCode(first);
	}

	/** The code, or the empty string where there is none. */
	public String getValue() {
		return value;
	}
}
