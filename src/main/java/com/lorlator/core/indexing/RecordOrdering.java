package com.lorlator.core.indexing;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;
import com.lorlator.core.enrollment.CourseRecord;

import java.util.Comparator;

/**
 * Orders course records from the worst to the best: passed ones last, then by start, then by score.
 */
class RecordOrdering implements Comparator<CourseRecord> {

	RecordOrdering(RecordLoader loader) {
	}

	@Override
	public int compare(CourseRecord first, CourseRecord second) {
		// Unpassed records sort before passed ones. Within each group, null dates and null scores
		// come first, so the best record is last.
		return ComparisonChain.start().compareFalseFirst(passed(first), passed(second))
				.compare(first.acquiredDate, second.acquiredDate, Ordering.natural().nullsFirst())
				.compare(first.score, second.score, Ordering.natural().nullsFirst()).result();
	}

	private static boolean passed(CourseRecord record) {
		// A null pass status means the record never counts as passed.
		return record.passStatus != null && record.statusCode == record.passStatus.intValue();
	}
}
