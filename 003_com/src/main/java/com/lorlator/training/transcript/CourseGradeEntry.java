/*
 * Holds one graded course component whose code, title, weight and status are fixed at
 * construction, while score and adjusted score stay mutable so a calculation can overwrite them
 * later.
 */
package com.lorlator.training.transcript;

import com.lorlator.appl.course.CourseStatus;

public final class CourseGradeEntry {
	private final String code;
	/**
	 * Both may be null. The getters read null as 0, so callers cannot tell an unset score from a
	 * zero score.
	 */
	private Double score, adjustedScore;
	private final Double weight;
	private final CourseStatus course;
	private final String title;

	public CourseGradeEntry(final String code, final String title, final Double score,
			final Double adjustedScore, final Double weight, final CourseStatus course) {
		this.code = code;
		this.title = title;
		this.score = score;
		this.adjustedScore = adjustedScore;
		this.weight = weight;
		this.course = course;
	}

	public final void setScore(final Double score) {
		this.score = score;
	}

	public final String getCode() {
		return this.code;
	}

	public final double getScore() {
		return this.score == null ? 0 : this.score;
	}

	public final void setAdjustedScore(final Double adjustedScore) {
		this.adjustedScore = adjustedScore;
	}

	public final double getAdjustedScore() {
		return this.adjustedScore == null ? 0 : this.adjustedScore;
	}

	/**
	 * Unlike the scores, the weight comes back boxed and unchanged, so a null weight reaches the
	 * caller as null.
	 */
	public final Double getWeight() {
		return this.weight;
	}

	public final CourseStatus getCourse() {
		return this.course;
	}

	public final String getTitle() {
		return this.title;
	}
}
