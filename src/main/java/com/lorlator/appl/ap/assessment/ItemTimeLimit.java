package com.lorlator.appl.ap.assessment;

/**
 * How a question's time limit relates to the exam's: the exam's applies, the question has none,
 * or the question has its own.
 */
public enum ItemTimeLimit {
	/**
	 * NOT_APPLY means the exam's time limit governs the question.
	 */
	NOT_APPLY,
	NO_TIME_LIMIT,
	TIME_LIMIT
}
