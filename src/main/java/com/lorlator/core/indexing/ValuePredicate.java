package com.lorlator.core.indexing;

import com.lorlator.core.enrollment.CourseRecord;

/**
 * The records of the rule's course that passed it.
 */
class ValuePredicate extends KeyPredicate {

	ValuePredicate(RecordLoader loader, String ruleId) {
		super(loader, ruleId);
	}

	@Override
	public boolean apply(CourseRecord record) {
		// Uses the same pass rule as RecordOrdering: the status code equals a non-null pass
		// status.
		return super.apply(record) && record.passStatus != null && record.statusCode == record.passStatus.intValue();
	}
}
