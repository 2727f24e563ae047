package com.lorlator.appl.assessment;

/**
 * What Exam.builder() hands out. No caller in any part sets a value through it.
 */
public class ExamBuilder {

	/**
	 * Package-private: only code in this package can create one.
	 */
	ExamBuilder() {
	}
}
