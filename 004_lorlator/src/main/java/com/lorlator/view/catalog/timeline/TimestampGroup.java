/*
 * Holds one date range with the schedule entries that fall in it, orders groups by that range, and
 * computes the places left across the group's sessions.
 */
package com.lorlator.view.catalog.timeline;

import com.lorlator.appl.schedule.model.ScheduleEntry;
import com.lorlator.appl.schedule.model.ScheduledSession;
import com.lorlator.util.DateRange;
import com.lorlator.view.ViewContext;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class TimestampGroup implements Comparable<TimestampGroup> {
	private final DateRange<Timestamp> timestamp;
	private final List<ScheduleEntry> entries;

	public TimestampGroup(DateRange<Timestamp> timestamp, List<? extends ScheduleEntry> entries) {
		this.timestamp = timestamp;
		// Copies the list so that later changes to the caller's list do not alter this group;
		// getEntries returns this copy itself, so changes made through it do.
		this.entries = new ArrayList<>(entries);
	}

	public DateRange<Timestamp> getTimestamp() {
		return timestamp;
	}

	public List<ScheduleEntry> getEntries() {
		return entries;
	}

	@Override
	public int compareTo(TimestampGroup other) {
		// Ordering depends only on the ranges, so two groups with equal ranges compare as 0 even
		// if their entries differ.
		return timestamp.compareTo(other.timestamp);
	}

	// Returns 0 as soon as an entry is not a session; the capacity is taken from the last session.
	public int calculateRemaining(String reservationId) {
		int totalEnrolled = 0;
		int maxEnrollment = 0;
		ViewContext[] views = ViewState.getViews();

		for (ScheduleEntry entry : entries) {
			if (!(entry instanceof ScheduledSession)) {
				return 0;
			}

			ScheduledSession session = (ScheduledSession) entry;
			// Inactive sessions and sessions reserved by the given id are left out of the enrolled
			// total. For sessions enrolled 3 and 2 where the second is reserved by the id and the
			// last capacity is 10, the result is 10 - 3 = 7. An empty group gives 0.
			if (!session.isInactive() && !session.isReservedBy(reservationId)) {
				totalEnrolled += session.getEnrolledCount();
			}

			maxEnrollment = session.getMaxEnrollments();
			// When ViewState returns no views, only the first entry is counted.
			if (views == null) {
				break;
			}
		}

		return maxEnrollment - totalEnrolled;
	}
}
