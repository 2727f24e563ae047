package com.lorlator.core.indexing;

import com.google.common.base.Predicate;
import com.lorlator.core.enrollment.CourseRecord;

import java.util.Objects;

/**
 * The records started on the same date as the given one.
 */
class LatestRecordPredicate implements Predicate<CourseRecord> {

	private final CourseRecord record;

	LatestRecordPredicate(RecordLoader loader, CourseRecord record) {
		this.record = record;
	}

	@Override
	public boolean apply(CourseRecord other) {
		// Objects.equals treats two null acquired dates as equal, so records without a date match
		// each other.
		return other != null && Objects.equals(other.acquiredDate, record.acquiredDate);
	}
}
