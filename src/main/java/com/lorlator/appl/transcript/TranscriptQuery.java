package com.lorlator.appl.transcript;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.util.CalendarFactory;

import java.sql.Timestamp;

/**
 * A query for a user's transcript: whose it is, the calendar its dates are read in, and which
 * lines it keeps (its status filter, and lines ending before the cutoff date are left out).
 */
public class TranscriptQuery {

	final String userId;
	final CalendarFactory calendarFactory;
	final boolean completedOnly;
	final boolean includeInactive;

	/** Accepts the status pairs of the lines the query keeps. */
	final Predicate<CourseStatusPair> filter;

	/** Lines ending before this date are left out; null keeps them all. */
	Timestamp cutoffDate;

	public TranscriptQuery(final String userId, final CalendarFactory calendarFactory, final boolean completedOnly,
			final boolean includeInactive) {
		this.userId = userId;
		this.calendarFactory = calendarFactory;
		this.completedOnly = completedOnly;
		this.includeInactive = includeInactive;
		// Without inactive lines, a pair must pass both the status filter and the active filter.
		this.filter = includeInactive ? buildStatusFilter(completedOnly)
				: Predicates.and(buildStatusFilter(completedOnly), ACTIVE_FILTER);
	}

	/** The filter of completed lines only, or of every line. */
	public static Predicate<CourseStatusPair> buildStatusFilter(final boolean completedOnly) {
		// Where not completed-only, every status pair is accepted.
		return completedOnly ? COMPLETED_FILTER : Predicates.<CourseStatusPair> alwaysTrue();
	}

	/**
	 * These are stateless and shared by every query.
	 */
	private static final Predicate<CourseStatusPair> COMPLETED_FILTER = new Predicate<CourseStatusPair>() {
		@Override
		public boolean apply(final CourseStatusPair pair) {
			return CourseStatus.isCompleted(pair.getStatus());
		}
	};

	private static final Predicate<CourseStatusPair> ACTIVE_FILTER = new Predicate<CourseStatusPair>() {
		@Override
		public boolean apply(final CourseStatusPair pair) {
			return !CourseStatus.isInactive(pair.getStatus());
		}
	};
}
