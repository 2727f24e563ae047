package com.lorlator.custom.huthwaite.newreports.generator;

/**
 * The question a column of the survey report holds the answers to.
 */
public final class ColumnSlot {

	public final int questionSet;
	public final int questionNumber;
	public final String questionKey;

	/**
	 * Built by ResponseCursor, one slot for each survey_question row.
	 */
	ColumnSlot(final int questionSet, final int questionNumber, final String questionKey) {
		this.questionSet = questionSet;
		this.questionNumber = questionNumber;
		this.questionKey = questionKey;
	}
}
