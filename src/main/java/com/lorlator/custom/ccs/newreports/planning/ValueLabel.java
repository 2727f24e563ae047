package com.lorlator.custom.ccs.newreports.planning;

/**
 * An entry of a dynamic column of the planning report: the id of its column and its text.
 */
final class ValueLabel {

	final String columnId;
	final String value;

	/**
	 * Both values are final and are stored as given.
	 */
	ValueLabel(final String columnId, final String value) {
		this.columnId = columnId;
		this.value = value;
	}
}
