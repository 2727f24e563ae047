/*
 * Groups an array of MeetingRecord members with a host, a seating role, a start time, an expiry
 * and an enabled flag. The member array is copied on the way in and on the way out, so callers
 * cannot change the stored array itself, though the records it holds stay shared. Each
 * construction with a current ViewContext advances ClassSession's static state, which
 * ClassSession's own constructor later checks.
 */
package com.lorlator.adapters.virtualclassroom.request.builder.attendee;

import com.lorlator.adapters.virtualclassroom.meeting.MeetingRecord;
import com.lorlator.view.ViewContext;

public final class ClassRoster {

	private long expiry;
	private AttendeeRole seating;
	private long startTime;
	private boolean enabled;
	private HostInfo owner;
	private MeetingRecord[] members;

	public ClassRoster(MeetingRecord[] members, long startTime, boolean enabled, HostInfo owner, AttendeeRole seating,
			long expiry) {
		super();
		// Example: with state 0 the probe gives 39, so state becomes 40; with any nonzero state
		// the probe gives 0, so state becomes 1.
		int marker = ClassSession.stateProbe();
		// A null members array fails here with a NullPointerException before any field is set.
		this.members = members.clone();
		this.startTime = startTime;
		this.enabled = enabled;
		this.owner = owner;
		this.seating = seating;
		this.expiry = expiry;
		if (ViewContext.getCurrent() != null)
			ClassSession.setState(marker + 1);
	}

	public final AttendeeRole getSeating() {
		return seating;
	}

	public final long getStartTime() {
		return startTime;
	}

	public final HostInfo getOwner() {
		return owner;
	}

	public final MeetingRecord[] getMembers() {
		return members.clone();
	}

	public final long getExpiry() {
		return expiry;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setSeating(AttendeeRole seating) {
		this.seating = seating;
	}

	public final void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final void setOwner(HostInfo owner) {
		this.owner = owner;
	}

	public final void setMembers(MeetingRecord[] members) {
		this.members = members.clone();
	}

	public final void setExpiry(long expiry) {
		this.expiry = expiry;
	}

}
