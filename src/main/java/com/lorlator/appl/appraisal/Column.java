package com.lorlator.appl.appraisal;

import java.util.Collection;

/**
 * The columns of an appraisal section table. Each has a relative width; rating columns may be
 * answered "not applicable", flag columns carry a fixed label of their own.
 */
public enum Column {
	/**
	 * Weights are relative to the shown columns. For example, OBJECTIVES, MEASURE and TARGET_DATE
	 * sum to 6, giving 50%, 33% and 16%.
	 */
	OBJECTIVES(3, Kind.TEXT),
	DETAILS(3, Kind.TEXT),
	HOW(3, Kind.TEXT),
	MEASURE(2, Kind.TEXT),
	TARGET_DATE(1, Kind.DATE),
	PAST_TARGET_DATE(1, Kind.FLAG),
	APPRAISEE_RATING(1, Kind.RATING),
	APPRAISER_RATING(1, Kind.RATING),
	AGREED_RATING(1, Kind.RATING),
	REVIEWER_RATING(1, Kind.RATING),
	RATING_NA(1, Kind.FLAG),
	ALLOW_COPY(1, Kind.FLAG),
	AUTO_COPY(1, Kind.FLAG),
	APPRAISEE_COMMENTS(2, Kind.TEXT),
	APPRAISER_COMMENTS(2, Kind.TEXT),
	APPRAISEE_ACCEPTANCE(1, Kind.ACCEPTANCE),
	APPRAISER_ACCEPTANCE(1, Kind.ACCEPTANCE),
	SUPER_APPRAISER_ACCEPTANCE(1, Kind.ACCEPTANCE),
	APPRAISEE_FINAL_COMMENT(2, Kind.TEXT),
	APPRAISER_FINAL_COMMENT(2, Kind.TEXT),
	SUPER_APPRAISER_FINAL_COMMENT(2, Kind.TEXT),
	CAREER_DEV_DIALOGUE(2, Kind.TEXT),
	COMPLIANCE_ATTITUDE(2, Kind.TEXT);

	private enum Kind {
		TEXT, DATE, FLAG, RATING, ACCEPTANCE
	}

	private final int weight;
	private final Kind kind;

	Column(final int weight, final Kind kind) {
		this.weight = weight;
		this.kind = kind;
	}

	public boolean isRating() {
		return kind == Kind.RATING;
	}

	/** A rating may be answered "not applicable". */
	public boolean isNaAllowed() {
		// Matches isRating: exactly the rating columns allow "not applicable".
		return kind == Kind.RATING;
	}

	public boolean hasFixedLabel() {
		return kind == Kind.FLAG;
	}

	/** The bundle key of a flag column's label. */
	public String getFixedLabel() {
		// Built from the lower-cased constant name, for example "appraisal.column.rating_na", so
		// renaming a constant changes the key.
		return "appraisal.column." + name().toLowerCase();
	}

	/** The column's share of the table width, in percent, given the sum of the shown columns' weights. */
	public String width(final int divisor) {
		// Integer division truncates, so the shares may sum below 100%. A divisor of 0 or less
		// gives "0%".
		return (divisor <= 0 ? 0 : weight * 100 / divisor) + "%";
	}

	/** The sum of the columns' weights. */
	public static int totalWidth(final Collection<Column> columns) {
		int total = 0;
		for (Column column : columns) {
			total += column.weight;
		}
		return total;
	}

	/** What the column weights are divided by to get percentages: their sum, at least 1. */
	public static int widthDivisor(final Collection<Column> columns) {
		// At least 1, so an empty set of columns never divides by zero.
		return Math.max(1, totalWidth(columns));
	}
}
