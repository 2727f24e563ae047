package com.lorlator.custom.progress;

/**
 * A code of the progress report's code list and the label shown for it.
 */
public final class CodeEntry {

	public final String code;
	public final String label;

	/**
	 * Entries are made only inside this package, as CodeRowMapper does.
	 */
	CodeEntry(String code, String label) {
		this.code = code;
		this.label = label;
	}
}
