package com.lorlator.tx.exam;

/**
 * How generating an exam ended, named by the request; the message shown for it is under its key.
 */
enum ExamStatus {
	SUCCESS,
	EXPIRED_QUESTIONS,
	TOO_FEW_QUESTIONS;

	String getKey() {
		// The key is built from the constant's name, for example examStatus.TOO_FEW_QUESTIONS, so
		// renaming a constant changes its message key.
		return "examStatus." + name();
	}
}
