package com.lorlator.appl.assessment.review;

/**
 * The rating one participant role gives in a review: its score with the comment, evidence, note
 * and weight that go with it.
 */
public class Rating {
	private final ParticipantRole role;
	private int score;
	private String comment;
	private String evidence;
	private String note;
	private float weight;

	public Rating(ParticipantRole role) {
		this.role = role;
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
