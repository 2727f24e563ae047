package com.lorlator.appl.quiz;

/**
 * How the time of an exam is kept; stored by its code.
 */
public enum ExamMode {
	EXAM_TIME;

	public String getCode() {
		return name();
	}

	public static ExamMode fromCode(String code) {
		// A null code reads as EXAM_TIME and surrounding spaces are trimmed. Any other unknown
		// code makes valueOf throw IllegalArgumentException.
		return code == null ? EXAM_TIME : valueOf(code.trim());
	}
}
