/*
 * A Guava predicate over course sessions that compares both ends of a session's date range with
 * the record's dates through the importer.
 */
package com.lorlator.trainingsync;

import com.google.common.base.Predicate;
import com.lorlator.appl.allocation.CourseSession;
import com.netdimensions._2010._03.traininghistory.TrainingRecord;

import java.sql.Timestamp;

/**
 * Matches the sessions held on the days the training record gives: its start day and its end day.
 */
class ReportLimits implements Predicate<CourseSession> {

	final TrainingHistoryImporter owner;
	final TrainingRecord record;

	ReportLimits(final TrainingHistoryImporter owner, final TrainingRecord record) {
		this.owner = owner;
		this.record = record;
	}

	@Override
	public boolean apply(final CourseSession session) {
		// A session without a date range compares null for both ends, as does an absent end of the
		// range.
		final Timestamp start = session.getDateRange() == null ? null : session.getDateRange().start.orNull();
		final Timestamp end = session.getDateRange() == null ? null : session.getDateRange().end.orNull();
		// Both ends must match. The end dates are converted and compared only once the start dates
		// match.
		return TrainingHistoryImporter.sameDateFor(owner, start, TrainingHistoryImporter.toTimestampFor(owner, record.getStartDate()))
				&& TrainingHistoryImporter.sameDateFor(owner, end, TrainingHistoryImporter.toTimestampFor(owner, record.getEndDate()));
	}
}
