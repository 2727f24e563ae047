/*
 * Matches the non-null records whose course id equals the given rule id.
 */
package com.lorlator.core.indexing;

import com.google.common.base.Predicate;
import com.lorlator.core.enrollment.CourseRecord;

/**
 * The records of the rule's course.
 */
class KeyPredicate implements Predicate<CourseRecord> {

	private final String ruleId;

	KeyPredicate(RecordLoader loader, String ruleId) {
		this.ruleId = ruleId;
	}

	@Override
	public boolean apply(CourseRecord record) {
		// A null record never matches. The rule id must not be null, since equals is called on it.
		return record != null && ruleId.equals(record.courseId);
	}
}
