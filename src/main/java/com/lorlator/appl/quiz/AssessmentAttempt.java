package com.lorlator.appl.quiz;

/**
 * A user's attempt at an exam, at the question it stands on (null before the first).
 */
public class AssessmentAttempt {

	private final Question question;

	public AssessmentAttempt(Question question) {
		this.question = question;
	}

	public Question getQuestion() {
		return question;
	}
}
