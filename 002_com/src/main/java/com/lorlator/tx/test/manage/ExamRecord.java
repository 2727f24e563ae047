/*
 * Immutable description of one exam by title, code, kind and score bounds; every field is set once
 * in the constructor and only read afterwards.
 */
package com.lorlator.tx.test.manage;

import com.lorlator.appl.assessment.ExamKind;

public class ExamRecord {

	private final String title;
	private final String code;
	private final ExamKind type;
	/**
	 * The bounds are boxed Integers, so either may be null and callers that unbox them must check
	 * first.
	 */
	private final Integer maxScore;
	private final Integer minScore;

	public ExamRecord(String _title, String _code, ExamKind _type, Integer _maxScore, Integer _minScore) {
		title = _title;
		code = _code;
		type = _type;
		maxScore = _maxScore;
		minScore = _minScore;
	}

	public String getTitle() {
		return title;
	}

	public String getCode() {
		return code;
	}

	public ExamKind getType() {
		return type;
	}

	public Integer getMaxScore() {
		return maxScore;
	}

	public Integer getMinScore() {
		return minScore;
	}

}
