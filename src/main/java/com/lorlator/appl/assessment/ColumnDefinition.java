package com.lorlator.appl.assessment;

/**
 * A summary column of a survey report: the question its cells answer, by question set (type),
 * number within the set and key.
 */
public final class ColumnDefinition {

	public final int type;
	/**
	 * The question number within its set, read from question_number.
	 */
	public final int sectionEnrollmentId;
	public final String itemId;

	public ColumnDefinition(final int type, final int sectionEnrollmentId, final String itemId) {
		this.type = type;
		this.sectionEnrollmentId = sectionEnrollmentId;
		this.itemId = itemId;
	}
}
