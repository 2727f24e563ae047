package com.lorlator.custom.ccs.newreports.userattrreport;

/**
 * A value a user gave in one column (question) of the report.
 */
final class ValueEntry {

	final String columnId;
	final String text;

	/**
	 * The column id and the text are final and are stored as given.
	 */
	ValueEntry(String columnId, String text) {
		this.columnId = columnId;
		this.text = text;
	}
}
