package com.lorlator.appl.allocation;

/**
 * How a course item fills its seats once it is full: no waitlist, every learner waitlisted,
 * or waitlisted learners moved up by hand (with or without a seat held for them).
 */
public enum WaitlistPolicy {
	NO_WAITLIST,
	WAITLIST_ALL_LEARNERS,
	MANUAL_UPGRADE,
	/**
	 * Same as MANUAL_UPGRADE, but no seat is held for the learner.
	 */
	MANUAL_UPGRADE_NO_RESERVE_SEAT
}
