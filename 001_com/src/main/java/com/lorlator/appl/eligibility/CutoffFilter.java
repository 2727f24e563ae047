/*
 * Selects enrollment records that fall due against a cutoff time. A record matches when it is
 * enrolled with no end time or with an end time before the cutoff. It also matches when its
 * completion timestamp is missing or later than the cutoff. The cutoff comes from the session
 * context, or from the clock when the context has none and the guard is set. The completion
 * timestamp is taken from the record in program-progress mode, and is otherwise computed by the
 * context's TimestampResolver.
 */
package com.lorlator.appl.eligibility;

import com.lorlator.appl.analytics.Condition;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.progress.SessionContext;
import com.lorlator.appl.progress.eligibility.ProgressState;
import com.lorlator.appl.transcript.Enrollment2;
import com.lorlator.dao.records.EnrollmentRecord;
import com.lorlator.hierarchy.Clock;

import java.sql.Timestamp;

/**
 * Accepts a course enrollment record that is either expired or outdated
 * relative to a cutoff date.
 */
public class CutoffFilter implements RecordCriterion {

	private final Timestamp cutoff;
	private final SessionContext context;

	public CutoffFilter(SessionContext context) {
		this.context = context;
		int[] guard = TimestampResolver.getGuard();
		// If the context has no cutoff and the guard is null, the cutoff stays null from the
		// context.
		if (context.getCutoff() == null)  {
			Timestamp now = Clock.now();
			if (guard != null)  {
				cutoff = now;
				return;
			}
		}
		cutoff = context.getCutoff();
	}

	@Override
	public boolean matches(EnrollmentRecord record, ProgressState state) {
		return isExpired (record) || isOutdated(record);
	}

	/**
	 * Test whether a record is now expired. If an expiration date exists, then
	 * it must be before the cutoff date.
	 */
	private boolean isExpired(EnrollmentRecord record) {
		if (record.isPlaceholder()) {
			return false;
		}
		Enrollment2 enrollment = record.getEnrollment();
		// For example, an enrolled record whose end time is one day before the cutoff is expired,
		// and so is one with no end time at all.
		return CourseStatus.isEnrolled(enrollment.getStatus())
			&& (enrollment.getEndTime() == null || enrollment.getEndTime().before(cutoff));
	}

	private boolean isOutdated(EnrollmentRecord record) {
		int[] guard = TimestampResolver.getGuard();
		Enrollment2 enrollment = record.getEnrollment();
		if (record.isPlaceholder()) {
			// Outside program-progress mode a placeholder is never outdated. Inside it, a
			// placeholder whose source starts after the cutoff is also excluded.
			if (context.getMode() == Condition.PROGRAM_PROGRESS) {
				if (record.getSource().getStartTime().after(cutoff)) {
					return false;
				}
				return isNullOrAfter(record.getResolvedTimestamp(), cutoff);
			}
			return false;
		}
		// Only registered, enrolled or session-needed statuses can be outdated.
		if (!CourseStatus.isRegistered(enrollment.getStatus())
			&& CourseStatus.SELECT_SESSION_NEEDED != enrollment.getStatus()
			&& !CourseStatus.isEnrolled(enrollment.getStatus())) {
			return false;
		}
		// An enrollment that starts after the cutoff cannot yet be outdated.
		if (enrollment.getStartTime().after(cutoff)) {
			return false;
		}
		Timestamp timestamp = null;
		if (context.getMode() == Condition.PROGRAM_PROGRESS) {
			timestamp = record.getResolvedTimestamp();
			// With a null guard, the resolver's result replaces the record's pre-resolved
			// timestamp.
			if (guard == null) {
				timestamp = context.getResolver().resolveTimestamp(enrollment);
			}
		}
		else {
			timestamp = context.getResolver().resolveTimestamp(enrollment);
		}
	    return isNullOrAfter(timestamp, cutoff);
	}


    /**
     * A null timestamp counts as after the cutoff, so unresolved records match. A timestamp equal
     * to the cutoff does not match.
     */
    private boolean isNullOrAfter(Timestamp timestamp, Timestamp cutoff) {
		return timestamp == null
    			|| timestamp.after(cutoff);
	}

}
