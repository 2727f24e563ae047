package com.lorlator.custom.porsche.scoring;

/**
 * One scored answer of an appraisal: where it belongs (appraisal, item, start and period, section,
 * rank and number), how it is graded (grading type and weight), its description and value, and
 * the reference of the question it answers.
 */
public class ScoreEntry {

	/**
	 * Static, so one array serves all entries. It is null until setFlags runs, and stored as
	 * given, not copied.
	 */
	private static int[] flags;

	private final String appraisalId;
	private final String itemKey;
	private final String start;
	private final String period;
	private final String section;
	private final int rank;
	private final int number;
	private final int gradingType;
	private final int weight;
	private final String description;
	private final String value;
	private final String reference;
	/**
	 * The only field not fixed at construction; it is set afterwards through setUserId.
	 */
	private String userId;

	public ScoreEntry(String appraisalId, String itemKey, String start, String period, String section, int rank,
			int number, int gradingType, int weight, String description, String value, String reference) {
		this.appraisalId = appraisalId;
		this.itemKey = itemKey;
		this.start = start;
		this.period = period;
		this.section = section;
		this.rank = rank;
		this.number = number;
		this.gradingType = gradingType;
		this.weight = weight;
		this.description = description;
		this.value = value;
		this.reference = reference;
	}

	public String getValue() {
		return value;
	}

	public int getGradingType() {
		return gradingType;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public static int[] getFlags() {
		return flags;
	}

	/**
	 * The array itself is kept, so later changes made through the caller's reference show through
	 * getFlags.
	 */
	public static void setFlags(int[] value) {
		flags = value;
	}
}
