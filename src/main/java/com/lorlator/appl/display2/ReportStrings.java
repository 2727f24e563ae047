package com.lorlator.appl.display2;

/**
 * The text of a notice template in one language.
 */
public class ReportStrings {

	/**
	 * Public, mutable fields, read and written directly with no checks.
	 */
	public int languageId;
	public String text;

	public ReportStrings(int languageId, String text) {
		this.languageId = languageId;
		this.text = text;
	}
}
