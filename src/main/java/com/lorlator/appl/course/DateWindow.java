package com.lorlator.appl.course;

import java.sql.Timestamp;

/**
 * The timing and visibility of a course entry: when it starts, its place in the sequence of its
 * course and its access level. An entry is locked until its start time has come, and hidden only
 * by its access level.
 */
public class DateWindow {

	private final Timestamp startTime;
	private final Integer sequence;
	private final AccessLevel accessLevel;

	/** A window whose entry is open once it has started. */
	public DateWindow(Timestamp startTime, Integer sequence) {
		this(startTime, sequence, AccessLevel.OPEN);
	}

	public DateWindow(Timestamp startTime, Integer sequence, AccessLevel accessLevel) {
		this.startTime = startTime;
		this.sequence = sequence;
		this.accessLevel = accessLevel;
	}

	public Timestamp getStartTime() {
		return startTime;
	}

	public Integer getSequence() {
		return sequence;
	}

	public AccessLevel getAccessLevel() {
		return accessLevel;
	}

	public boolean isHidden() {
		return accessLevel == AccessLevel.HIDDEN;
	}

	/** Locked by its access level, or because its start time is still to come. */
	public boolean isLocked() {
		// A null start time never locks. The start is compared with the clock on every call, so
		// the result changes once that moment passes. HIDDEN alone does not lock.
		return accessLevel == AccessLevel.LOCKED || (startTime != null && startTime.getTime() > System.currentTimeMillis());
	}

	public boolean isActive() {
		// A hidden entry is inactive even after its start time.
		return !isHidden() && !isLocked();
	}
}
