/*
 * Eligibility rule tied to a deadline: a record matches when it was completed before the deadline,
 * or when it was enrolled no later than the deadline but its relevant timestamp is missing or
 * falls after it.
 */
package com.lorlator.appl.q.registration.eligibility;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.progress.ProgressContext;
import com.lorlator.appl.enrollment4.NodeContext;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.usersync.ItemType;
import com.lorlator.dao.progress.EnrollmentRecord;
import com.lorlator.hierarchy.Clock;

import java.sql.Timestamp;

public class DeadlineRule implements EligibilityRule {

	private Timestamp deadline;
	private final ProgressContext settings;
	
	/**
	 * When settings give no deadline, Clock.now() at construction becomes the deadline while guard
	 * state is set, so one instance keeps a fixed deadline.
	 */
	public DeadlineRule(ProgressContext settings) {

		int[] guardState = TimestampResolver.getGuardState();
		this.settings = settings;
		
		if (settings.getDeadline() == null) {
			this.deadline = Clock.now();
			
			if (guardState != null) {
				return;
			}
		}
		this.deadline = settings.getDeadline();
	}
	
	@Override
	public boolean matches(EnrollmentRecord rec, NodeContext context) {
		return isOverdue(rec) || isPendingPastDeadline(rec);
	}
	
	/**
	 * Programs never count here. Example: a completed entry dated day 5 with a day 10 deadline
	 * matches, and so does a completed entry with no completion date.
	 */
	private boolean isOverdue(EnrollmentRecord rec) {
		if (rec.isProgram()) {
			return false;
		}
		
		TranscriptEntry3 entry = rec.getEntry();
		return CourseStatus.isCompleted(entry.getStatus()) && (entry.getCompletionDate() == null || entry.getCompletionDate().before(deadline));
	}

	/**
	 * Programs count only for ItemType.PROGRAM_PROGRESS, using their own completion date. Courses
	 * count only when active, completed or SELECT_SESSION_NEEDED, and use the resolver's
	 * timestamp.
	 */
	private boolean isPendingPastDeadline(EnrollmentRecord rec) {
		TranscriptEntry3 entry = rec.getEntry();
		Timestamp dt = null;
		
		int[] guardState = TimestampResolver.getGuardState();
		
		if (rec.isProgram()) {
			if (settings.getItemType() == ItemType.PROGRAM_PROGRESS) {
				if (rec.getProgram().getEnrollmentDate().after(deadline)) {
					return false;
				}
			
				dt = rec.getCompletionDate();
		
				return this.isNullOrAfter(dt, deadline);
			}
			else {
				return false;
			}
		}
		else {
			if (CourseStatus.isActive(entry.getStatus()) || CourseStatus.SELECT_SESSION_NEEDED == entry.getStatus()
					|| CourseStatus.isCompleted(entry.getStatus())) {

				// Timestamp.after is strict, so an enrollment on the deadline itself still goes on
				// to the timestamp check.
				if (entry.getEnrollmentDate().after(deadline)) {
					return false;
				}
				
				if (this.settings.getItemType() == ItemType.PROGRAM_PROGRESS) {
					dt = rec.getCompletionDate();
					if (guardState == null) {
						dt = this.settings.getTimestampResolver().getTimestamp(entry);
					}
				}
				else {
					dt = this.settings.getTimestampResolver().getTimestamp(entry);
				}

				return this.isNullOrAfter(dt, deadline);
			}

			return false;
		}
	}
	
	/**
	 * A missing timestamp counts as after; one equal to the deadline does not.
	 */
	private boolean isNullOrAfter(Timestamp item, Timestamp deadline) {
		return item == null || item.after(deadline);
	}
	
}
