package com.lorlator.appl.transcript;

import com.lorlator.appl.course.CourseStatus;

import java.sql.Timestamp;

/**
 * One transcript entry as a resolved record counts it: the entry's course and term codes, its
 * effective date and completion status, the attempt numbers it was matched on and its code.
 */
public class Assignment {
	private final String codeName;
	private final String primaryCode;
	/**
	 * Timestamp is mutable and kept as passed; the getter returns that same object.
	 */
	private final Timestamp effectiveDate;
	private final CourseStatus status;
	private final int termId;
	private final int primaryValue;
	/**
	 * Boxed, unlike the primary value, so it can be null.
	 */
	private final Integer secondaryValue;
	private final String code;

	/**
	 * Every field is final and set only here, so an instance never changes its references after
	 * construction.
	 */
	public Assignment( String codeName, String primaryCode, Timestamp effectiveDate, CourseStatus status, int termId,
			int primaryValue, Integer secondaryValue, String code ) {
		this.codeName = codeName;
		this.primaryCode = primaryCode;
		this.effectiveDate = effectiveDate;
		this.status = status;
		this.termId = termId;
		this.primaryValue = primaryValue;
		this.secondaryValue = secondaryValue;
		this.code = code;
	}

	public String getCodeName() {
		return this.codeName;
	}

	/**
	 * The term code of the entry; a batch's record compares these with the tags of its primary.
	 */
	public String getPrimaryCode() {
		return this.primaryCode;
	}

	public Timestamp getEffectiveDate() {
		return this.effectiveDate;
	}

	public CourseStatus getStatus() {
		return this.status;
	}

	public int getTermId() {
		return this.termId;
	}

	public int getPrimaryValue() {
		return this.primaryValue;
	}

	public Integer getSecondaryValue() {
		return this.secondaryValue;
	}

	public String getCode() {
		return this.code;
	}
}
