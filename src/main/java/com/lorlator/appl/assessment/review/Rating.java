package com.lorlator.appl.assessment.review;

/**
 * The rating one participant role gives in a review: its score with the comment, evidence, note
 * and weight that go with it.
 */
public class Rating {
	private final ParticipantRole role;
	/**
	 * Score and weight are 0 until set.
	 */
	private int score;
	private String comment;
	private String evidence;
	private String note;
	private float weight;

	public Rating(ParticipantRole role) {
		this.role = role;
	}

	/** How much of the rating is done, in percent; when it goes out (a given date, or days after the assignment) and how often it is sent again. */
	private int completion;
	private java.sql.Timestamp specificDate;
	private com.lorlator.appl.assessment.model.DistributionDateType dateType;
	private int daysFromAssignment;
	private int repeatCount;

	public int getCompletion() {
		return this.completion;
	}

	public java.sql.Timestamp getSpecificDate() {
		return this.specificDate;
	}

	public com.lorlator.appl.assessment.model.DistributionDateType getDateType() {
		return this.dateType;
	}

	public int getDaysFromAssignment() {
		return this.daysFromAssignment;
	}

	public int getRepeatCount() {
		return this.repeatCount;
	}

	public ParticipantRole getRole() {
		return this.role;
	}

	public int getScore() {
		return this.score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getComment() {
		return this.comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getEvidence() {
		return this.evidence;
	}

	public void setEvidence(String evidence) {
		this.evidence = evidence;
	}

	public String getNote() {
		return this.note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public float getWeight() {
		return this.weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}
}
