package com.lorlator.dao.content;

import java.io.Serializable;

/**
 * The record a learning object's language bundle belongs to: the sequence level it completes (and
 * an alternative one), how often and how long it may be attempted, and whether it, its review and
 * its quiz are published.
 */
public class LanguageRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	private int level;
	private Integer altLevel;
	private int attemptLimit;
	private int availabilityLimit;
	private Boolean reviewEnabled = Boolean.FALSE;
	private Boolean published = Boolean.FALSE;
	private Boolean quizPublished = Boolean.FALSE;

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public Integer getAltLevel() {
		return altLevel;
	}

	public void setAltLevel(Integer altLevel) {
		this.altLevel = altLevel;
	}

	public int getAttemptLimit() {
		return attemptLimit;
	}

	public void setAttemptLimit(int attemptLimit) {
		this.attemptLimit = attemptLimit;
	}

	public int getAvailabilityLimit() {
		return availabilityLimit;
	}

	public void setAvailabilityLimit(int availabilityLimit) {
		this.availabilityLimit = availabilityLimit;
	}

	public Boolean isReviewEnabled() {
		return reviewEnabled;
	}

	public void setReviewEnabled(Boolean reviewEnabled) {
		this.reviewEnabled = reviewEnabled;
	}

	public Boolean isPublished() {
		return published;
	}

	public void setPublished(Boolean published) {
		this.published = published;
	}

	public Boolean isQuizPublished() {
		return quizPublished;
	}

	public void setQuizPublished(Boolean quizPublished) {
		this.quizPublished = quizPublished;
	}
}
