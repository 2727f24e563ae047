package com.lorlator.appl.assessment;

/**
 * The score rule an exam is given with (Exam.getScoreRule). The first commit stores and reads none; the exam
 * only holds it.
 */
public final class AssessmentPolicy {

	private AssessmentPolicy() {
	}
}
