package com.lorlator.appl.assessment;

/**
 * The score rule an exam is given with (Exam.getScoreRule); the exam only holds it.
 */
public final class AssessmentPolicy {

	/**
	 * Private, so no instance is made; the class has no members.
	 */
	private AssessmentPolicy() {
	}
}
